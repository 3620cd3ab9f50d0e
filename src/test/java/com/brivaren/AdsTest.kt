/*
 * Checks that ad requests ask for non-personalised ads, that the ad SDK reports it has started
 * once the launcher opens, and that the programme guide then holds an interstitial.
 */
package com.brivaren

import com.brivaren.lib.utils.AdManager
import com.brivaren.ui.fragments.FragmentProgram
import com.google.ads.mediation.admob.AdMobAdapter
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Consent, then ads; the programme guide loads an interstitial. */
@RunWith(RobolectricTestRunner::class)
class AdsTest {

    private val app by lazy { Host.start() }

    @Test
    fun adsStartAfterConsentAndRequestsAreNonPersonalised() {
        assertEquals("1", AdManager.getAdRequest(app).getNetworkExtrasBundle(AdMobAdapter::class.java)!!.getString("npa"))
        val main = Host.launchMain()
        Host.waitFor("ads started", 40_000) { AdManager.liveData.value == true }
        val guide = main.supportFragmentManager.findFragmentById(android.R.id.content) as FragmentProgram
        // The interstitial is a private field read by reflection; waitFor ends once it is no
        // longer null.
        Host.waitFor("interstitial") { FragmentProgram::class.java.getDeclaredField("mInterstitialAd").apply { isAccessible = true }.get(guide) }
    }
}
