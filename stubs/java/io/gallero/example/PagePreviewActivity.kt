// Stand-in for the scanner SDK example's missing preview screen: scans pages with
// DocumentScannerActivity, lets the user crop them, filter them and scan more, and returns the PDF
// rendered from them as a java.io.File in FILE_KEY.
package io.gallero.example

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import io.gallero.example.repository.PageRepository
import io.gallero.sdk.GalleroSDK
import io.gallero.sdk.persistence.Page
import io.gallero.sdk.persistence.PageFileStorage
import io.gallero.sdk.process.ImageFilterType
import io.gallero.sdk.process.PDFPageSize
import io.gallero.sdk.ui.view.camera.DocumentScannerActivity
import io.gallero.sdk.ui.view.edit.CroppingActivity
import io.gallero.sdk.ui.view.edit.configuration.CroppingConfiguration
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class PagePreviewActivity : AppCompatActivity(), FiltersListener {

    companion object {
        const val FILE_KEY = "file"
        private const val SCAN_REQUEST = 1
        private const val CROP_REQUEST = 2
        private const val PAGES_STATE = "pages"
    }

    private var pages = ArrayList<Page>()
    private var current = 0
    private val subscriptions = CompositeDisposable()
    private val sdk by lazy { GalleroSDK(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_page_preview)
        findViewById<View>(R.id.preview_scan).setOnClickListener { scan() }
        findViewById<View>(R.id.preview_crop).setOnClickListener { crop() }
        findViewById<View>(R.id.preview_filter).setOnClickListener { chooseFilter() }
        findViewById<View>(R.id.preview_save).setOnClickListener { save() }
        findViewById<View>(R.id.preview_image).setOnClickListener {
            if (pages.isNotEmpty()) current = (current + 1) % pages.size
            showPage()
        }
        if (savedInstanceState == null) {
            scan()
        } else {
            pages = savedInstanceState.getParcelableArrayList(PAGES_STATE) ?: pages
            showPage()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelableArrayList(PAGES_STATE, pages)
    }

    override fun onDestroy() {
        subscriptions.clear()
        super.onDestroy()
    }

    private fun scan() = startActivityForResult(GalleroHelper.getDocumentScannerIntent(this), SCAN_REQUEST)

    private fun crop() {
        val page = pages.getOrNull(current) ?: return
        val configuration = CroppingConfiguration().apply { setPage(page) }
        startActivityForResult(CroppingActivity.newIntent(this, configuration), CROP_REQUEST)
    }

    /** Scanning nothing at the start ends this screen with no file. */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK || data == null) {
            if (pages.isEmpty()) finish()
            return
        }
        if (requestCode == SCAN_REQUEST) {
            val snapped = data.getParcelableArrayListExtra<Page>(DocumentScannerActivity.SNAPPED_PAGES_EXTRA).orEmpty()
            process({ snapped.map { sdk.pageProcessor().detectDocument(it) } }) {
                pages.addAll(it)
                current = pages.size - it.size
            }
        } else if (requestCode == CROP_REQUEST) {
            data.getParcelableExtra<Page>(CroppingActivity.EDITED_PAGE_EXTRA)?.let { replacePage(it) }
            showPage()
        }
    }

    private fun replacePage(page: Page) {
        val index = pages.indexOfFirst { it.pageId == page.pageId }
        if (index >= 0) pages[index] = page
    }

    /** Runs the SDK work off the main thread, then applies its result and shows the current page. */
    private fun <T> process(work: () -> T, done: (T) -> Unit) {
        findViewById<View>(R.id.preview_progress).visibility = View.VISIBLE
        subscriptions.add(Single.fromCallable(work)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ done(it); showPage() }, {
                Toast.makeText(this, R.string.preview_failed, Toast.LENGTH_LONG).show()
                showPage()
            }))
    }

    private fun showPage() {
        findViewById<View>(R.id.preview_progress).visibility = View.GONE
        pages.forEach { PageRepository.savePage(it) }
        val image = findViewById<ImageView>(R.id.preview_image)
        image.setImageURI(null)
        val page = pages.getOrNull(current) ?: return
        image.setImageURI(sdk.pageFileStorage().getPreviewImageURI(page.pageId, PageFileStorage.PageFileType.DOCUMENT))
        findViewById<TextView>(R.id.preview_page_number).text = getString(R.string.preview_page_number, current + 1, pages.size)
    }

    private fun save() {
        if (pages.isEmpty()) return
        process({ sdk.pdfRenderer().renderDocumentFromPages(pages, PDFPageSize.FROM_IMAGE)!! }) { file ->
            setResult(Activity.RESULT_OK, Intent().putExtra(FILE_KEY, file))
            finish()
        }
    }

    private fun chooseFilter() {
        if (pages.isEmpty()) return
        val filters = linkedMapOf<ImageFilterType, () -> Unit>(
            ImageFilterType.NONE to ::noneFilter, ImageFilterType.COLOR_ENHANCED to ::colorFilter,
            ImageFilterType.GRAYSCALE to ::grayscaleFilter, ImageFilterType.BINARIZED to ::binarizedFilter,
            ImageFilterType.COLOR_DOCUMENT to ::colorDocumentFilter, ImageFilterType.PURE_BINARIZED to ::pureBinarizedFilter,
            ImageFilterType.DEEP_BINARIZATION to ::deepBinarizationFilter,
            ImageFilterType.LOW_LIGHT_BINARIZATION to ::lowLightBinarizationFilter,
            ImageFilterType.BLACK_AND_WHITE to ::blackAndWhiteFilter, ImageFilterType.EDGE_HIGHLIGHT to ::edgeHighlightFilter,
            ImageFilterType.OTSU_BINARIZATION to ::otsuBinarizationFilter, ImageFilterType.BACKGROUND_CLEAN to ::cleanBackgroundFilter)
        AlertDialog.Builder(this)
            .setItems(filters.keys.map { it.filterName }.toTypedArray()) { _, which -> filters.values.elementAt(which)() }
            .show()
    }

    private fun applyFilter(filter: ImageFilterType) {
        val page = pages.getOrNull(current) ?: return
        process({ sdk.pageProcessor().applyFilter(page, filter) }) { replacePage(it) }
    }

    override fun noneFilter() = applyFilter(ImageFilterType.NONE)
    override fun colorFilter() = applyFilter(ImageFilterType.COLOR_ENHANCED)
    override fun grayscaleFilter() = applyFilter(ImageFilterType.GRAYSCALE)
    override fun binarizedFilter() = applyFilter(ImageFilterType.BINARIZED)
    override fun colorDocumentFilter() = applyFilter(ImageFilterType.COLOR_DOCUMENT)
    override fun pureBinarizedFilter() = applyFilter(ImageFilterType.PURE_BINARIZED)
    override fun deepBinarizationFilter() = applyFilter(ImageFilterType.DEEP_BINARIZATION)
    override fun lowLightBinarizationFilter() = applyFilter(ImageFilterType.LOW_LIGHT_BINARIZATION)
    override fun blackAndWhiteFilter() = applyFilter(ImageFilterType.BLACK_AND_WHITE)
    override fun edgeHighlightFilter() = applyFilter(ImageFilterType.EDGE_HIGHLIGHT)
    override fun otsuBinarizationFilter() = applyFilter(ImageFilterType.OTSU_BINARIZATION)
    override fun cleanBackgroundFilter() = applyFilter(ImageFilterType.BACKGROUND_CLEAN)
}
