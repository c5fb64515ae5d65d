/*
 * Checks the static helpers of Validator and Base36Encoder under Robolectric: email checking, an
 * MD5 hex digest, base-36 encoding, unit-to-pixel conversion, reading a raw resource by its name,
 * and URL encoding.
 */
package ng.amebo.library;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ValidatorTest {

    @Test
    public void emailAddresses() {
        assertTrue(Validator.validateEmailID("ada.obi@mail.example.ng"));
        assertTrue(Validator.validateEmailID("a+b@x.io"));
        // The rejected cases are an empty domain, a space in the local part, no @ at all, and
        // null, which must give false rather than throw.
        assertFalse(Validator.validateEmailID("ada@"));
        assertFalse(Validator.validateEmailID("ada obi@mail.com"));
        assertFalse(Validator.validateEmailID("mail.com"));
        assertFalse(Validator.validateEmailID(null));
    }

    @Test
    public void md5AndBase36() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Validator.getMD5Hash("abc"));
        assertEquals("kf12oi", Base36Encoder.encode(1234567890L));
        // 36 is one times 36 plus zero, so its base-36 digits are 1 then 0.
        assertEquals("10", Base36Encoder.encode(36L));
    }

    @Test
    public void pixelsFromDensity() {
        float density = Resources.getSystem().getDisplayMetrics().density;
        // The expectation is truncated to int the same way, so at density 1.5, 40 dp gives 60.
        assertEquals((int) (40 * density), Validator.getPixels(TypedValue.COMPLEX_UNIT_DIP, 40f));
        Context context = RuntimeEnvironment.getApplication();
        float dpi = context.getResources().getDisplayMetrics().densityDpi;
        // Dp to px scales by densityDpi over the 160 baseline, so at 240 dpi, 20 dp becomes 30 px;
        // the 0.001 delta absorbs float rounding.
        assertEquals(20 * dpi / 160f, Validator.convertDpToPixel(20, context), 0.001);
    }

    @Test
    public void readsARawResourceByName() {
        Context context = RuntimeEnvironment.getApplication();
        String text = Validator.readResourceFile(context, "categories");
        assertTrue(text.contains("\"cat_business_pressed\""));
        // A bare percent sign must itself be escaped.
        assertEquals("%25", Validator.urlEncode("%"));
    }
}
