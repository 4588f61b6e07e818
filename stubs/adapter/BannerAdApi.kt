// Stand-in for the ad SDK's banner-ad proxy type (the SDK is not rebuilt here): the app's own
// banner proxies implement it and are handed to the SDK when the inventory starts.
package adapter

interface BannerAdApi
