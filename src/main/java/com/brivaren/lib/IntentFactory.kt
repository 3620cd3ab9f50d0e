/*
 * Builds Intents for the app's own screens, for viewing a URI outside the app and for this app's
 * system notification settings. The object holds no state, and each call returns a new Intent for
 * the caller to start.
 */
package com.brivaren.lib

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import com.brivaren.Extras
import com.brivaren.ui.main.MainActivity
import com.brivaren.ui.match_detail.MatchDetailsActivity
import com.brivaren.ui.parameters.ParametersActivity

object IntentFactory {
    fun getMainIntent(context: Context) =
            Intent(context, MainActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                // With SINGLE_TOP, an instance already in the task is kept and the screens above
                // it are cleared. That instance then gets the intent in onNewIntent instead of
                // being recreated.
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            }

    fun getBrowserIntent(uri: Uri) = Intent(Intent.ACTION_VIEW, uri)

    fun getMatchDetailIntent(context: Context, matchId: Int) = Intent(context, MatchDetailsActivity::class.java).apply {
        addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        putExtra(Extras.MATCH_ID, matchId)
    }

    fun getParametersIntent(context: Context, favoriteType: String? = null) = Intent(context, ParametersActivity::class.java).apply {
        addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // The extra is put only for a non-null value, so the default call leaves FAVORITE_TYPE
        // absent.
        favoriteType?.let { putExtra(Extras.FAVORITE_TYPE, favoriteType) }
    }

    fun systemNotificationsSettingsIntent(context: Context): Intent {
        val intent: Intent
        val packageName = context.packageName
        // From Lollipop on, the app's notification settings page opens, with the package name
        // under two keys plus the app uid. Older versions get the app details page, reached
        // through a package: URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            intent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
            intent.putExtra("app_package", packageName)
            intent.putExtra("app_uid", context.applicationInfo.uid)
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, packageName)
        } else {
            intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:$packageName"))
            intent.addCategory(Intent.CATEGORY_DEFAULT)
        }
        return intent
    }
}
