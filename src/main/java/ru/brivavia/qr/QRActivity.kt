/*
 * Gets one image through MediaFilePicker, decodes a QR code from it on an IO thread, and handles
 * the result on the UI scheduler. onCreate builds the picker and opens the camera on first start.
 * The picker's result arrives through onActivityResult and then onFilesPicked, and readQr
 * downsamples the image and runs ZXing. The picked file is deleted whether decoding succeeds,
 * fails or is disposed. Picker state survives recreation through onSaveInstanceState, and the
 * pending read is disposed in onDestroy.
 */
package ru.brivavia.qr

import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import com.amplitude.api.Amplitude
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_qr.*
import org.jetbrains.anko.onClick
import ru.cherkizovo.R
import ru.brivavia.base.BaseActivity
import ru.brivavia.data.device.photo.MediaFilePicker
import ru.brivavia.deeplinks.DeeplinksActivity
import ru.brivavia.internal.di.Injection
import timber.log.Timber
import java.io.File
import java.io.IOException

/**
 * Reads a QR code from a photo taken with the system camera, or from a picked image, and opens a
 * link in it the way the app opens links; other text is shown.
 */
class QRActivity : BaseActivity(), MediaFilePicker.OnFilePickerListener {

    private lateinit var picker: MediaFilePicker
    private val subscriptions = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_qr)
        supportActionBar?.setTitle(R.string.la_more_qr)
        Amplitude.getInstance().logEvent("Opened QR")

        picker = MediaFilePicker(this, this, CONTENT_PHOTO, false, savedInstanceState)
        picker.setPrivateDir(true)
        btnCamera.onClick { picker.requestCameraIntent() }
        btnGallery.onClick { picker.requestGalleryIntent() }
        // The camera opens by itself only on first creation. After recreation the picker is
        // rebuilt from savedInstanceState instead of launching again.
        if (savedInstanceState == null) picker.requestCameraIntent()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Merges the picker's state into the saved bundle, so the picker built in onCreate from
        // savedInstanceState gets it back.
        outState.putAll(picker.saveState())
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwarding lets the picker turn a camera or gallery result into an onFilesPicked call.
        picker.onActivityResult(requestCode, resultCode, data)
    }

    override fun onFilesPicked(files: List<File>) {
        // Only the first file is read, and an empty list does nothing.
        val file = files.firstOrNull() ?: return
        tvStatus.setText(R.string.qr_reading)
        subscriptions.add(Single.fromCallable { readQr(file) }
            .doFinally { file.delete() }
            .subscribeOn(Schedulers.io())
            .observeOn(Injection.uiScheduler)
            .subscribe({ text ->
                Amplitude.getInstance().logEvent("QR: read")
                if (text.contains("://")) {
                    startActivity(DeeplinksActivity.createIntent(this, Uri.parse(text)))
                    finish()
                } else {
                    tvStatus.text = text
                }
            }, {
                // Every failure ends here, including an undecodable image and ZXing finding no
                // code (decode throws), so all of them show the same not-found message.
                Timber.e(it)
                tvStatus.setText(R.string.qr_not_found)
            }))
    }

    /**
     * The image is scaled down to at most about [MAX_SIDE] pixels a side first: a QR code needs no
     * more, and a full camera photo would take a lot of memory.
     */
    private fun readQr(file: File): String {
        // The first pass reads only the dimensions into options and allocates no pixels.
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(file.path, options)
        // Integer division picks the sample size. A 4000x3000 photo gives 4000/1600 = 2, so it is
        // decoded at about 2000x1500. Images up to 3199 px on the long side keep a size of 1.
        // BitmapFactory treats the value as a power of two.
        options.inSampleSize = maxOf(1, maxOf(options.outWidth, options.outHeight) / MAX_SIDE)
        options.inJustDecodeBounds = false
        val bitmap = BitmapFactory.decodeFile(file.path, options) ?: throw IOException("Not an image: $file")
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        // RGBLuminanceSource turns the ARGB pixels into luminance, and HybridBinarizer turns that
        // into black and white for the reader.
        val image = BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels)))
        // TRY_HARDER makes ZXing spend more time searching in exchange for better detection.
        return QRCodeReader().decode(image, mapOf(DecodeHintType.TRY_HARDER to true)).text
    }

    override fun onDestroy() {
        // Disposing first stops a late result from touching views after destruction. The doFinally
        // step still runs, so the file is deleted.
        subscriptions.dispose()
        super.onDestroy()
    }

    companion object {
        private const val CONTENT_PHOTO = 1
        private const val MAX_SIDE = 1600

        fun createIntent(context: Context): Intent = Intent(context, QRActivity::class.java)
    }
}
