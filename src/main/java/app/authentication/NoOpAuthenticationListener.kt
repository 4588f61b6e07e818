/*
 * Declares no members, so any interface defaults apply as they are.
 */
package app.authentication

import com.ixtenix.felis.authentication.Authentication

class NoOpAuthenticationListener : Authentication.AuthenticationListener
