/*
 * Empty implementation of the authentication listener that overrides no callbacks.
 */
package gamecenter

import com.ixtenix.felis.authentication.Authentication

class AuthenticationCallback : Authentication.AuthenticationListener
