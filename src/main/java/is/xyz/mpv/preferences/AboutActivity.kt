package `is`.xyz.mpv.preferences

import android.os.Bundle
import android.view.LayoutInflater
import androidx.core.content.pm.PackageInfoCompat
import `is`.xyz.mpv.R
import `is`.xyz.mpv.base.BaseActivity
import `is`.xyz.mpv.databinding.VersionDialogBinding

/**
 * Opened from the "pref_about" entry; shows the app's version name and code.
 */
class AboutActivity : BaseActivity<VersionDialogBinding>() {

    override val bindingGet: (LayoutInflater) -> VersionDialogBinding
        get() = VersionDialogBinding::inflate

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val packageInfo = packageManager.getPackageInfo(packageName, 0)
        binding.info.text = getString(
            R.string.about_version,
            packageInfo.versionName ?: "",
            PackageInfoCompat.getLongVersionCode(packageInfo)
        )
    }
}
