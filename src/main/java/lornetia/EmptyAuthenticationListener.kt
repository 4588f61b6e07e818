/*
 * Implements AuthenticationListener with no overrides; manualSignIn registers it before signing
 * in.
 */
package lornetia

import com.ixtenix.felis.authentication.Authentication.AuthenticationListener

class EmptyAuthenticationListener : AuthenticationListener
