/*
 * Stand-in for the resource library (am.altadex.resourcecore), which can't be had: it gives the
 * screens their texts and images. This replacement reads only the defaults files bundled in the
 * app's assets under the names the Builder gets; the resource host is not contacted (no server).
 *
 * Texts file (e.g. RPKDefaults.json): one object per language code (Locale.language), each mapping
 * a text key to its text: {"en": {"button_save": "Save", ...}, "hy": {...}}. getValue looks in the
 * current language, then in "en", and gives the key itself where neither has it.
 * Images file (e.g. ImagesDefaultFile.json): image key -> {"imgDownloadUrl": "...", "url": "..."},
 * where url may be left out; imgDownloadUrl may name a bundled asset
 * ("file:///android_asset/banner.png").
 */
package am.altadex.resourcecore

import am.altadex.resourcecore.interactor.LoadAllDataCallback
import am.altadex.resourcecore.rest.CacheOption
import am.altadex.resourcecore.rest.IconItem
import android.content.Context
import org.json.JSONObject
import java.util.Locale

class ResourceProvider private constructor(
    private val context: Context,
    private val textsFileName: String,
    private val imagesFileName: String
) {
    private var texts = JSONObject()
    private var images = JSONObject()
    private var language = Locale.getDefault().language

    fun setLocale(locale: Locale) {
        language = locale.language
    }

    private fun readAsset(name: String) =
        JSONObject(context.assets.open(name).bufferedReader().use { it.readText() })

    private fun text(lang: String, key: String): String? =
        texts.optJSONObject(lang)?.takeIf { it.has(key) }?.getString(key)

    /**
     * The host, project name, debug mode and cache option are kept by the real library for its
     * network fetches; with no server here they are accepted and not used.
     */
    class Builder(private val context: Context) {
        private var textsFileName = ""
        private var imagesFileName = ""

        fun setHost(host: String) = this
        fun setProjectName(projectName: String) = this
        fun setTextsFileName(fileName: String) = apply { textsFileName = fileName }
        fun setImagesFileName(fileName: String) = apply { imagesFileName = fileName }
        fun setDebugMode(debug: Boolean) = this
        fun setCacheOption(cacheOption: CacheOption) = this

        fun build() = ResourceProvider(context.applicationContext ?: context, textsFileName, imagesFileName)
    }

    companion object {
        lateinit var instance: ResourceProvider
            private set

        fun initSingletonRP(data: ResourceProvider) {
            instance = data
        }

        /**
         * Reads both files, then calls back: onCompleted, or onError with the reason when a file is
         * missing or not valid JSON (texts already read stay in use).
         */
        fun <T> loadAllData(callback: LoadAllDataCallback<T>) {
            val error = try {
                instance.texts = instance.readAsset(instance.textsFileName)
                instance.images = instance.readAsset(instance.imagesFileName)
                null
            } catch (e: Exception) {
                e.message ?: e.toString()
            }
            if (error == null) callback.onCompleted() else callback.onError(error)
        }

        fun getValue(key: String): String =
            instance.text(instance.language, key) ?: instance.text("en", key) ?: key

        fun getImage(key: String): IconItem? {
            val item = instance.images.optJSONObject(key) ?: return null
            val url = if (item.isNull("url")) null else item.getString("url")
            return IconItem(item.getString("imgDownloadUrl"), url)
        }
    }
}
