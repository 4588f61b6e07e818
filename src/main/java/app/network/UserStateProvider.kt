/*
 * Declares one read-only property that gives access to the user state.
 */
package app.network

import com.ixtenix.felis.userstate.UserStateImpl

interface UserStateProvider {
    val userState: UserStateImpl
}
