package net.syvodor.snap.process.compose;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import io.gallero.sdk.process.PDFPageSize;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.syvodor.snap.entity.Document;
import net.syvodor.snap.entity.Page;
import net.syvodor.snap.persistence.DocumentStoreStrategy;
import net.syvodor.snap.persistence.PageStoreStrategy;

import org.apache.commons.io.FileUtils;

/**
 * Composes a document's PDF from its pages (missing SDK class): each page's OPTIMIZED image,
 * turned by its rotation, on a PDF page of its PDFPageSize (FROM_IMAGE: the image size in points;
 * A4 and US letter turned to the image's orientation, the FIXED ones always portrait; AUTO and
 * AUTO_LOCALE: US letter in the US and Canada, else A4), written as a plain PDF with the images as
 * JPEG. The file is the document's name in its directory.
 */
public class SimpleComposer {

    private static final float[] A4 = {595f, 842f};
    private static final float[] US_LETTER = {612f, 792f};

    private final DocumentStoreStrategy mDocumentStoreStrategy;
    private final PageStoreStrategy mPageStoreStrategy;

    public SimpleComposer(DocumentStoreStrategy documentStoreStrategy,
            PageStoreStrategy pageStoreStrategy) {
        mDocumentStoreStrategy = documentStoreStrategy;
        mPageStoreStrategy = pageStoreStrategy;
    }

    public File compose(Document document, List<Page> pages) throws IOException {
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        List<Integer> offsets = new ArrayList<>();
        write(pdf, "%PDF-1.4\n");
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pages.size(); i++) {
            kids.append(3 + i * 3).append(" 0 R ");
        }
        object(pdf, offsets, "<< /Type /Catalog /Pages 2 0 R >>");
        object(pdf, offsets, "<< /Type /Pages /Kids [" + kids + "] /Count " + pages.size() + " >>");
        for (int i = 0; i < pages.size(); i++) {
            Page page = pages.get(i);
            Bitmap image = BitmapFactory.decodeFile(
                    mPageStoreStrategy.getImageFile(page.getId(), Page.ImageType.OPTIMIZED).getPath());
            if (image == null) {
                throw new IOException("Can't read the image of page " + page.getId());
            }
            int degrees = page.getRotationType().getDegrees();
            if (degrees != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(degrees);
                image = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix,
                        true);
            }
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            image.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
            float[] box = pageBox(page.getPageSize(), image.getWidth(), image.getHeight());
            float scale = Math.min(box[0] / image.getWidth(), box[1] / image.getHeight());
            float width = image.getWidth() * scale;
            float height = image.getHeight() * scale;
            int first = 3 + i * 3;
            object(pdf, offsets, String.format(Locale.US, "<< /Type /Page /Parent 2 0 R"
                    + " /MediaBox [0 0 %.2f %.2f] /Resources << /XObject << /Im0 %d 0 R >> >>"
                    + " /Contents %d 0 R >>", box[0], box[1], first + 2, first + 1));
            String content = String.format(Locale.US, "q %.2f 0 0 %.2f %.2f %.2f cm /Im0 Do Q",
                    width, height, (box[0] - width) / 2, (box[1] - height) / 2);
            object(pdf, offsets, "<< /Length " + content.length() + " >>\nstream\n" + content
                    + "\nendstream");
            offsets.add(pdf.size());
            write(pdf, (first + 2) + " 0 obj\n<< /Type /XObject /Subtype /Image /Width "
                    + image.getWidth() + " /Height " + image.getHeight() + " /ColorSpace /DeviceRGB"
                    + " /BitsPerComponent 8 /Filter /DCTDecode /Length " + jpeg.size()
                    + " >>\nstream\n");
            jpeg.writeTo(pdf);
            write(pdf, "\nendstream\nendobj\n");
        }
        int xref = pdf.size();
        StringBuilder table = new StringBuilder("xref\n0 " + (offsets.size() + 1)
                + "\n0000000000 65535 f \n");
        for (int offset : offsets) {
            table.append(String.format(Locale.US, "%010d 00000 n \n", offset));
        }
        table.append("trailer\n<< /Size ").append(offsets.size() + 1)
                .append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        write(pdf, table.toString());
        File file = mDocumentStoreStrategy.getDocumentFile(document.getId(), document.getName());
        FileUtils.writeByteArrayToFile(file, pdf.toByteArray());
        return file;
    }

    private static float[] pageBox(PDFPageSize pageSize, int width, int height) {
        float[] box;
        switch (pageSize) {
            case A4:
            case FIXED_A4:
                box = A4;
                break;
            case US_LETTER:
            case FIXED_US_LETTER:
                box = US_LETTER;
                break;
            case AUTO:
            case AUTO_LOCALE:
                String country = Locale.getDefault().getCountry();
                box = "US".equals(country) || "CA".equals(country) ? US_LETTER : A4;
                break;
            default:
                return new float[] {width, height};
        }
        boolean turn = width > height && pageSize != PDFPageSize.FIXED_A4
                && pageSize != PDFPageSize.FIXED_US_LETTER;
        return turn ? new float[] {box[1], box[0]} : box;
    }

    private static void object(ByteArrayOutputStream pdf, List<Integer> offsets, String body) {
        offsets.add(pdf.size());
        write(pdf, offsets.size() + " 0 obj\n" + body + "\nendobj\n");
    }

    private static void write(ByteArrayOutputStream out, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.ISO_8859_1);
        out.write(bytes, 0, bytes.length);
    }
}
