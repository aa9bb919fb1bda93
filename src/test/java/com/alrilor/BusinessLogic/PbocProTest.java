package com.alrilor.BusinessLogic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import com.alrilor.StandInReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PbocProTest {

    // card number padded with F, name "张三" as GBK hex, foreign name "JOHN" as hex, track with 'D'
    private static final String ARQC = "6222021234567890F|01|D5C5C8FD|4A4F484E|156|6222021234567890D2512101|9F26|END";
    /**
     * READ is ARQC after decoding: the F padding is dropped, both hex names become text, and the D
     * in the track becomes "=".
     */
    private static final String READ = "0000|读数据成功|6222021234567890|01|张三|JOHN|156|6222021234567890=2512101|9F26|END";
    private static final String TIMEOUT = "0002|操作超时";
    private static final String READ_ERROR = "0001|读数据错误";

    private final PbocPro pboc = new PbocPro();
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Clears any card left by an earlier test, so every test starts with an empty reader.
        StandInReader.remove();
        pboc.setOnPbocReadInfoListener((code, data, msg) -> results.add(code + "|" + data + "|" + msg));
    }

    @Test
    public void readsContactCard() throws Exception {
        StandInReader.insert("dc_card_status=0000", "dc_GetArqc=" + ARQC);

        assertEquals(READ, pboc.ReadPbocInfo(1, 1500, 5));
    }

    @Test
    public void readsContactlessCardOnlyWhenOneIsInTheField() throws Exception {
        StandInReader.insert("dc_card_exist=0000|1010", "dc_GetArqc=" + ARQC);
        // Model 2 polls dc_card_exist. A status field of 1010 counts as a card in the field and
        // 1000 does not, so the second read waits out its one second and times out.
        assertEquals(READ, pboc.ReadPbocInfo(2, 5));

        StandInReader.insert("dc_card_exist=0000|1000", "dc_GetArqc=" + ARQC);
        assertEquals(TIMEOUT, pboc.ReadPbocInfo(2, 1));
    }

    @Test
    public void timesOutWithoutCardOnceTheTimeoutHasPassed() {
        long start = SystemClock.elapsedRealtime();

        assertEquals(TIMEOUT, pboc.ReadPbocInfo(1, 3));
        // The timeout is in seconds: a value of 3 must keep the read waiting for at least 3000 ms
        // of elapsed real time.
        assertTrue(SystemClock.elapsedRealtime() - start >= 3000);
    }

    @Test
    public void cardPresentedDuringTheWaitIsRead() throws Exception {
        presentLater("dc_card_status=0000", "dc_GetArqc=" + ARQC);
        // With a very large timeout, passing shows the read ends once the card appears about 300
        // ms in, instead of running to its timeout.
        assertEquals(READ, pboc.ReadPbocInfo(1, 1000000));

        presentLater("dc_card_exist=0000|1010", "dc_GetArqc=" + ARQC);
        assertEquals(READ, pboc.ReadPbocInfo(2, 1000000));

        presentLater("dc_card_status=0000", "dc_GetArqc=" + ARQC);
        pboc.ReadPbocInfoAsyn(1, 1000000);
        await(1);
        presentLater("dc_card_exist=0000|1010", "dc_GetArqc=" + ARQC);
        pboc.ReadPbocInfoAsyn(2, 1000000);
        await(2);
        assertEquals(Arrays.asList("0|" + ARQC + "|读数据成功", "0|" + ARQC + "|读数据成功"), results);
    }

    /** Takes the card out, and puts it in 300 ms later. */
    private static void presentLater(String... card) throws Exception {
        StandInReader.remove();
        // A separate thread does the insert, because the read under test blocks the test thread
        // while it waits.
        new Thread(() -> {
            try {
                Thread.sleep(300);
                StandInReader.insert(card);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }).start();
    }

    @Test
    public void badRepliesAndModelsGiveTheirCodes() throws Exception {
        StandInReader.insert("dc_card_status=0000");
        // A card with no dc_GetArqc reply, or with a reply of too few fields, gives read error
        // 0001. Model 3 is refused with 0004.
        assertEquals(READ_ERROR, pboc.ReadPbocInfo(1, 1));

        StandInReader.insert("dc_card_status=0000", "dc_GetArqc=6222|01|D5C5|4A4F|156|6222D25");
        assertEquals(READ_ERROR, pboc.ReadPbocInfo(1, 1));

        assertEquals("0004|类型参数错误", pboc.ReadPbocInfo(3, 1));
    }

    @Test
    public void readsInTheBackground() throws Exception {
        StandInReader.insert("dc_card_status=0000", "dc_GetArqc=" + ARQC);
        pboc.ReadPbocInfoAsyn(1, 5);
        await(1);

        StandInReader.remove();
        pboc.ReadPbocInfoAsyn(2, 1);
        await(2);

        // The failed background read passes empty data, so nothing appears between its bars.
        assertEquals(Arrays.asList("0|" + ARQC + "|读数据成功", "2||操作超时"), results);
    }

    @Test
    public void cancelEndsTheReadUnderWayAndASecondCallStartsNothing() throws Exception {
        pboc.ReadPbocInfoAsyn(1, 1000000);
        pboc.ReadPbocInfoAsyn(1, 1000000);

        // Right after the cancel, exactly one result is present. await(3) then waits its full two
        // seconds and finds only one more, also code 3, so neither call ends in success or a
        // timeout.
        pboc.CancelOperation();
        assertEquals(Arrays.asList("3||操作取消"), results);

        await(3);
        assertEquals(Arrays.asList("3||操作取消", "3||操作取消"), results);
    }

    /** Runs the main looper until count results came, or for two seconds. */
    private void await(int count) throws InterruptedException {
        // 200 rounds of 10 ms cap the wait at about two seconds. A count that never arrives just
        // uses the full time, without failing here.
        for (int i = 0; i < 200 && results.size() < count; i++) {
            Thread.sleep(10);
            // Runs the tasks queued so far on the main looper, so listener calls posted there can
            // reach results.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
