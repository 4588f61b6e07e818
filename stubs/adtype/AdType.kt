// Stand-in for the ad SDK's ad-type enum (the SDK is not rebuilt here): only the type the app's
// proxies declare.
package adtype

enum class AdType { BANNER }
