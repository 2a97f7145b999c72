package utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The dates, times and texts UTILS gives the screens. UTILS reads the default zone and locale,
 * so they are fixed here.
 */
@RunWith(RobolectricTestRunner.class)
public class UTILSTest {

    private TimeZone zone;
    private Locale locale;
    private Context context;

    @Before
    public void setUp() {
        zone = TimeZone.getDefault();
        locale = Locale.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/Sao_Paulo"));
        Locale.setDefault(new Locale("pt", "BR"));
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
        Locale.setDefault(locale);
    }

    /** Now moved by years and by amount of field, in the server's "yyyy-MM-dd HH:mm:ss". */
    private static String db(int years, int field, int amount) {
        Calendar when = Calendar.getInstance();
        when.add(Calendar.YEAR, years);
        when.add(field, amount);
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(when.getTime());
    }

    @Test
    public void serverDatesAndTimesAsTheScreensShowThem() {
        assertEquals("14/03/2021", UTILS.formatDateFromDB("2021-03-14 16:05:00"));
        assertEquals("14/03/2021", UTILS.formatDateFromDB("2021-03-14T16:05:00"));
        assertEquals("14/03/2021", UTILS.formatDateFromDB("14/03/2021"));
        // The profile hints swap the dashes for slashes.
        assertEquals("14-03-1990", UTILS.formatDate("1990-03-14"));
        assertEquals("16h05", UTILS.formatHourFromDBEvent("2021-03-14 16:05:00"));
        assertEquals("16h05", UTILS.formatDateFromDBEvent("16:05"));
        assertEquals("01:02:05", UTILS.milisecondsToString(3725000));
        assertEquals("01:05", UTILS.milisecondsToString(65000));
    }

    @Test
    public void typedBirthDateReachesTheServerFormEvenWhenConvertedTwice() {
        // EditarPerfilActivity converts it, then UserRepository converts it again.
        assertEquals("1990-03-14", UTILS.formatBirthDate(UTILS.formatBirthDate("14/03/1990")));
    }

    @Test
    public void nextGameTabSaysHojeOnlyForToday() {
        assertEquals("Hoje", UTILS.isToday(context, UTILS.formatDateFromDB(db(0, Calendar.MINUTE, 0))));
        assertEquals("14/03", UTILS.isToday(context, UTILS.formatDateFromDB("2021-03-14 16:00:00")));
    }

    @Test
    public void hoursPassedAndAges() {
        // HomeFragment fetches the profile again from one hour on, and when none was stored.
        assertEquals(3, UTILS.compararData(db(0, Calendar.HOUR_OF_DAY, -3)));
        assertEquals(0, UTILS.compararData(db(0, Calendar.MINUTE, 0)));
        assertEquals(1, UTILS.compararData(""));

        // PerfilAtletaActivity: the age turns on the birthday, by month and then by day.
        assertEquals(20, UTILS.getBirthByDate(db(-20, Calendar.YEAR, 0)));
        assertEquals(19, UTILS.getBirthByDate(db(-20, Calendar.MONTH, 1)));
        assertEquals(19, UTILS.getBirthByDate(db(-20, Calendar.DAY_OF_MONTH, 1)));
        assertEquals(-1, UTILS.getBirthByDate(""));
    }

    @Test
    @Config(qualifiers = "pt-rBR")
    public void newsDateIsTheTimePassedInTheDevicesLanguage() throws ParseException {
        assertEquals("3 dias atrás", UTILS.dataConvert(db(0, Calendar.DAY_OF_MONTH, -3), context));
    }

    @Test
    public void imagesOfAnArticle() {
        assertEquals(Arrays.asList("a.png", "b.jpg"),
                UTILS.getStringsBetweenStrings("<p><img src=\"a.png\"><img src=\"b.jpg\"/><img src=\"c", "<img src=\"", "\""));
        assertTrue(UTILS.hasImage("https://x/y.PNG?w=1"));
        assertFalse(UTILS.hasImage("https://x/y.pdf"));
    }
}
