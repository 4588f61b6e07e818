/*
 * Checks that running a DispatchRunnable built from an engine crash message, a frame count and one
 * encoded frame throws an EngineException that carries that message and exactly one matching
 * StackTraceElement.
 */
package engine

import com.ixtenix.engine.exception.EngineException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class DispatchRunnableTest {

    @Test
    fun engineCrashCaseThrowsEngineExceptionWithTheEngineFrames() {
        // As MainActivity posts it: the engine's message and its "class;method;file;line" frames.
        val e = assertThrows(EngineException::class.java) {
            DispatchRunnable("NullReferenceException", 2, arrayOf("Game.Player;Update;Player.cs;42")).run()
        }
        assertEquals("NullReferenceException", e.message)
        assertEquals(StackTraceElement("Game.Player", "Update", "Player.cs", 42), e.stackTrace.single())
    }
}
