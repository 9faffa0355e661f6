/*
 * Drives the QR scanner screen twice with real QR images made by ZXing. First it answers the
 * camera's request by writing a PNG of a link into the file the scanner named as its output. Then
 * it answers a gallery pick with a PNG of plain text. The link must come back as an intent for
 * DeeplinksActivity that carries the same address, and the plain text must end up in the status
 * view. Both paths write their image through photographQr.
 */
package ru.brivavia.qr;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Map;
import javax.imageio.ImageIO;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import ru.brivavia.MiscTest;
import ru.brivavia.deeplinks.DeeplinksActivity;
import ru.cherkizovo.R;

/** The camera is a device: this test plays it, writing a photo of a QR code where the scanner asked for one. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QRTest extends MiscTest {

    /**
     * Encodes the text as a 400 by 400 QR matrix with the UTF-8 hint, so the Cyrillic text of the
     * second case survives the round trip. It then paints each set module black (0) and every
     * other pixel white (0xffffff) and writes a PNG. The stream is closed here in every case, so
     * callers pass a freshly opened stream and keep no reference to it.
     */
    private static void photographQr(String text, OutputStream photo) throws Exception {
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400,
                Map.of(EncodeHintType.CHARACTER_SET, "UTF-8"));
        BufferedImage image = new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 400; x++) for (int y = 0; y < 400; y++) image.setRGB(x, y, code.get(x, y) ? 0 : 0xffffff);
        try (OutputStream out = photo) {
            ImageIO.write(image, "png", out);
        }
    }

    @Test
    public void aScannedLinkOpensAsTheAppOpensLinksAndOtherTextIsShown() throws Exception {
        // Setting up the scanner starts the camera at once, which is why the first
        // started-for-result intent is read before any click.
        QRActivity scanner = Robolectric.buildActivity(QRActivity.class, QRActivity.Companion.createIntent(app)).setup().get();
        ShadowActivity.IntentForResult camera = shadowOf(scanner).getNextStartedActivityForResult();
        // Takes one queued start off the application's record, so the next one awaitStarted reads
        // is the one the scan causes.
        shadowOf(app).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT); // the app's provider: "files" is its files dir
        // Stripping the leading /files/ from the output URI's path maps it onto the files dir,
        // where the scanner will read the photo; for example /files/a/b.jpg becomes
        // filesDir/a/b.jpg.
        photographQr(store.baseUrl() + "/UserItems/Details/5",
                new FileOutputStream(new File(app.getFilesDir(), photo.getPath().replaceFirst("^/files/", ""))));
        // The capture result comes back with no data intent, as a camera writing to EXTRA_OUTPUT
        // gives, so the scanner has to read the image from the file.
        shadowOf(scanner).receiveResult(camera.intent, Activity.RESULT_OK, null);
        Intent link = awaitStarted();
        assertEquals(DeeplinksActivity.class.getName(), link.getComponent().getClassName());
        assertEquals(store.baseUrl() + "/UserItems/Details/5", link.getDataString());

        // A second scanner has its own camera request discarded, so the request from the gallery
        // button is the next one read.
        scanner = Robolectric.buildActivity(QRActivity.class, QRActivity.Companion.createIntent(app)).setup().get();
        shadowOf(scanner).getNextStartedActivityForResult();
        view(scanner, R.id.btnGallery).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(scanner).getNextStartedActivityForResult();
        File picked = new File(app.getCacheDir(), "room.png");
        photographQr("Переговорная 5, 3 этаж", new FileOutputStream(picked));
        // Unlike the camera result, the gallery result carries a file URI as its data.
        shadowOf(scanner).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        TextView status = view(scanner, R.id.tvStatus);
        // Text that is not a link is shown as it is rather than opened.
        await(() -> status.getText().toString().equals("Переговорная 5, 3 этаж"));
    }
}
