/*
 * Unit tests of TalbeVioDataParser on hand-built JSON responses. The parser helper wires in a
 * creative parser and the NONE default show policy, and it can add an error listener that collects
 * reported exceptions. The creative helper builds a creative with every field it needs. One test
 * shows that a creative with an empty click URL is dropped and how the policies map. The other
 * shows the defaults for unknown values, and that a response with no valid creative returns null
 * and reports an error.
 */
package news

import android.util.Base64
import app.talbevio.PlacementPolicy
import app.talbevio.ShowPolicy
import app.talbevio.TalbeVioCreativeData
import app.talbevio.TalbeVioCreativeParser
import app.talbevio.TalbeVioData
import app.talbevio.TalbeVioDataParser
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import promo.creative.VerticalAlignment

@RunWith(RobolectricTestRunner::class)
class NewsDataParsingTest {

    /**
     * Each call returns a new parser, so every parser fills only its own error list.
     */
    private fun parser(errors: MutableList<Exception> = mutableListOf()) = TalbeVioDataParser().apply {
        menuItemCache = TalbeVioCreativeParser()
        defaultShowPolicy = ShowPolicy.NONE
        // The cast lets the test append a listener that copies each reported exception into
        // errors.
        @Suppress("UNCHECKED_CAST")
        (listeners as ArrayList<OnErrorListener>).add(OnErrorListener { errors += it })
    }

    /**
     * The button text is Base64 with NO_WRAP, so decoding it yields "Play", which the tests check
     * as buttonText.
     */
    private fun creative(id: String) = JSONObject()
        .put("id", id).put("ts", 1_700_000_000_000L).put("bIU", "http://localhost/bg.png").put("bIP", "center")
        .put("cU", "http://localhost/click").put("btIU", "http://localhost/button.png")
        .put("bT", Base64.encodeToString("Play".toByteArray(), Base64.NO_WRAP)).put("bTy", "cobalt")

    @Test
    fun manualNewsResponseIsParsedAndInvalidCreativesAreSkipped() {
        val response = JSONObject()
            .put("cs", JSONArray().put(creative("a")).put(creative("b").put("cU", "")))
            .put("pS", "all").put("sP", "roll-right").put("mCP", 0).put("sD", true)

        val data = parser().parseNewsData(response) as TalbeVioData

        assertEquals(1, data.creatives.size)
        val first = data.creatives[0] as TalbeVioCreativeData
        assertEquals("a", first.creativeId)
        // Creative positions count from 1.
        assertEquals(1, first.position)
        assertEquals("Play", first.buttonText)
        assertEquals(ButtonType.COBALT, first.buttonType)
        assertEquals(VerticalAlignment.CENTER, first.backgroundImagePosition)
        assertEquals(PrecacheStrategy.ALL, data.precacheStrategy)
        assertEquals(ShowPolicy.ROLL_RIGHT, data.showPolicy)
        assertEquals(listOf(PlacementPolicy.DEFAULT), data.placementPolicies)
        // mCP is given as 0 but maxConcurrentPrepare comes out as 2, so a zero is replaced by 2.
        assertEquals(2, data.maxConcurrentPrepare)
        // With sD set to true, swiping ends up off and close-on-click on.
        assertTrue(!data.swipingEnabled && data.closeOnClick)
    }

    @Test
    fun defaultsApplyToUnknownValuesAndAResponseWithoutValidCreativesIsAnError() {
        val data = parser().parseNewsData(
            JSONObject().put("cs", creative("single")).put("pS", "sometimes").put("pP", JSONArray().put("pause").put("x").put("end"))
        ) as TalbeVioData
        assertEquals(PrecacheStrategy.FIRST_THEN_ALL, data.precacheStrategy)
        // No sP is given, so the NONE default set by the helper applies.
        assertEquals(ShowPolicy.NONE, data.showPolicy)
        // The unknown "x" is dropped, and the known placement policies keep their order.
        assertEquals(listOf(PlacementPolicy.PAUSE, PlacementPolicy.END), data.placementPolicies)

        val errors = mutableListOf<Exception>()
        // An empty btIU makes the only creative invalid, so parsing returns null and reports the
        // error instead of throwing.
        assertNull(parser(errors).parseNewsData(JSONObject().put("cs", JSONArray().put(creative("x").put("btIU", "")))))
        assertEquals("No promo data!", errors.single().message)
    }
}
