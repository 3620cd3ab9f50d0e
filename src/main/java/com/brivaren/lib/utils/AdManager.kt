/*
 * Sets up the ad stack in a fixed order and builds ad requests that follow the user's consent.
 * initSDK starts Ogury, asks for consent through its choice manager, and initializes Mobile Ads
 * only after that answer arrives. The shared liveData then gets true, or false if the consent step
 * fails. getAdRequest reads the stored consent to set the non-personalized flag and tags every
 * request with the same fixed keywords.
 */
package com.brivaren.lib.utils

import android.content.Context
import android.os.Bundle
import android.util.Log
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener
import com.ogury.cm.OguryChoiceManager
import com.ogury.cm.OguryConsentListener
import com.ogury.core.OguryError
import com.ogury.sdk.Ogury
import com.ogury.sdk.OguryConfiguration

object AdManager {
    /**
     * Observers learn whether ads may load: true after Mobile Ads initialization completes, false
     * on a consent error, and no value before either happens.
     */
    var liveData: MutableLiveData<Boolean> = MutableLiveData()

    fun initSDK(activity: FragmentActivity) {
        val oguryConfiguration: OguryConfiguration =
            OguryConfiguration.Builder(
                activity.applicationContext,
                "OGURY_ASSET_KEY"
            ) // your Ogury Asset Key
                .build()
        // Ogury must be started with this configuration before the choice manager is asked for
        // consent.
        Ogury.start(oguryConfiguration)

        OguryChoiceManager.ask(activity, object : OguryConsentListener {
            override fun onComplete(answer: OguryChoiceManager.Answer) {
                // This runs for any answer, accepted or refused; the npa flag in each request, not
                // this call, carries the choice.
                MobileAds.initialize(activity.applicationContext, OnInitializationCompleteListener {
                    liveData.postValue(true)
                })
            }

            override fun onError(oguryError: OguryError) {
                // Mobile Ads is not initialized on this path.
                liveData.postValue(false)
                Log.e("Ogury", "ogury error:" + oguryError.errorCode)
            }
        })
    }

    // npa = non personalized ads
    @JvmStatic
    fun getAdRequest(context: Context): AdRequest {
        val isAccepted = OguryChoiceManager.TcfV2.isAccepted(3)
        val bundle = Bundle()
        // An accepted check gives "0" and a refused one gives "1".
        bundle.putString("npa", if (isAccepted) "0" else "1")

        val builder = AdRequest.Builder()
        builder.addKeyword("football")
        builder.addKeyword("sport")
        builder.addKeyword("soccer")
        builder.addKeyword("foot")
        builder.addKeyword("tv")
        builder.addKeyword("compétition")
        builder.addKeyword("ligue")
        return builder.addNetworkExtrasBundle(AdMobAdapter::class.java, bundle).build()
    }
}
