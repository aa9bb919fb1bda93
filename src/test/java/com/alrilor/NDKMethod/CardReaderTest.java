package com.alrilor.NDKMethod;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.hardware.usb.UsbDevice;

import com.alrilor.StandInReader;
import com.alrilor.driver.usb.UsbHost;
import com.alrilor.entitys.HealthCard;
import com.alrilor.entitys.IDCard;
import com.alrilor.entitys.SSCard;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CardReaderTest {

    /**
     * Reply layout after status 0000: type 0, nine text fields from name to end date, then photo
     * hex, fingerprint hex and a trailing extra field.
     */
    private static final String CITIZEN = "dc_SamAReadCardInfoString=0000|0|张三|男|汉|19900101|北京市东城区"
            + "|110101199001011234|东城分局|20200101|20400101|0A0B|0102|EXTRA";
    /**
     * Type 1 puts twelve foreign fields before photo and fingerprint, so the photo comes later in
     * the reply than on a citizen's card.
     */
    private static final String FOREIGN = "dc_SamAReadCardInfoString=0000|1|JOHN SMITH|M|USA123|USA|约翰"
            + "|20200101|20300101|19800101|01|1100|I|R|0C0D|0304|EXTRA";

    @Before
    public void removeCard() throws Exception {
        StandInReader.remove();
    }

    @Test
    public void readsCitizenIdCard() throws Exception {
        StandInReader.insert(CITIZEN);

        IDCard card = BasicOper.dc_SamAReadCardInfo(1);

        assertEquals(0, card.getType());
        assertEquals(Arrays.asList("张三", "男", "汉", "19900101", "北京市东城区", "110101199001011234", "东城分局",
                "20200101", "20400101"), Arrays.asList(card.getName(), card.getSex(), card.getNation(),
                card.getBirthday(), card.getAddress(), card.getId(), card.getOffice(), card.getStartTime(),
                card.getEndTime()));
        assertEquals("0A0B", card.getPhotoDataHexStr());
        // The photo hex is also decoded: "0A0B" gives the bytes 0x0A and 0x0B.
        assertArrayEquals(new byte[]{0x0A, 0x0B}, card.getPhotoData());
        assertArrayEquals(new byte[]{0x01, 0x02}, card.getFingerprintData());
        // Mode 1 ignores the trailing EXTRA field.
        assertNull(card.getExtraData());
    }

    @Test
    public void readsForeignIdCardWithPhotoAfterItsExtraFields() throws Exception {
        StandInReader.insert(FOREIGN);

        IDCard card = BasicOper.dc_SamAReadCardInfo(1);

        assertEquals(1, card.getType());
        assertEquals(Arrays.asList("JOHN SMITH", "M", "USA123", "USA", "约翰", "20200101", "20300101", "19800101",
                "01", "1100", "I", "R"), Arrays.asList(card.getForeign_name(), card.getForeign_sex(),
                card.getForeign_id(), card.getForeign_citizenship(), card.getForeign_chinese_name(),
                card.getForeign_expire_start_day(), card.getForeign_expire_end_day(), card.getForeign_birth_day(),
                card.getForeign_version_number(), card.getForeign_department_code(), card.getForeign_type_sign(),
                card.getForeign_reserved()));
        assertEquals("0C0D", card.getPhotoDataHexStr());
        assertArrayEquals(new byte[]{0x03, 0x04}, card.getFingerprintData());
        // On a foreign card the citizen fields stay null.
        assertNull(card.getName());
    }

    @Test
    public void modesTwoAndThreeTakeTheExtraData() throws Exception {
        // Mode 2 takes everything after the status as extra data, spaces included, and fills
        // neither name nor photo.
        StandInReader.insert("dc_SamAReadCardInfoString=0000|EXTRA ONLY");
        IDCard extraOnly = BasicOper.dc_SamAReadCardInfo(2);
        assertEquals("EXTRA ONLY", extraOnly.getExtraData());
        assertNull(extraOnly.getName());
        assertNull(extraOnly.getPhotoData());

        StandInReader.insert(CITIZEN);
        // Mode 3 reads the full card and also keeps the last field as extra data, for both card
        // types.
        IDCard citizen = BasicOper.dc_SamAReadCardInfo(3);
        assertEquals("EXTRA", citizen.getExtraData());
        assertEquals("张三", citizen.getName());

        StandInReader.insert(FOREIGN);
        assertEquals("EXTRA", BasicOper.dc_SamAReadCardInfo(3).getExtraData());
    }

    @Test
    public void readsRawIdRecord() throws Exception {
        // The raw record has no type field: the status comes first, then nine text fields and the
        // photo hex.
        StandInReader.insert("dc_get_i_d_raw_string=0000|李四|女|回|19851231|上海市|310101198512311234|分局"
                + "|20100101|20300101|FF00");

        IDCard card = BasicOper.dc_get_i_d_raw_info();

        assertEquals(Arrays.asList("李四", "女", "回", "19851231", "上海市", "310101198512311234", "分局",
                "20100101", "20300101", "FF00"), Arrays.asList(card.getName(), card.getSex(), card.getNation(),
                card.getBirthday(), card.getAddress(), card.getId(), card.getOffice(), card.getStartTime(),
                card.getEndTime(), card.getPhotoDataHexStr()));
        // "FF00" gives 0xFF and 0x00. The first needs a cast because Java bytes are signed.
        assertArrayEquals(new byte[]{(byte) 0xFF, 0x00}, card.getPhotoData());
    }

    @Test
    public void readsHealthCardAndItsPhotoOnlyWhenPresent() throws Exception {
        StandInReader.insert("ReadHealthCardInfo=0000|王五|男|汉|19700101|广州|440101197001011234|H001|R002|0A0B");

        HealthCard card = BasicOper.ReadHealthCard();

        assertEquals(Arrays.asList("王五", "男", "汉", "19700101", "广州", "440101197001011234", "H001", "R002"),
                Arrays.asList(card.getName(), card.getSex(), card.getNation(), card.getBirthday(),
                        card.getPlaceOfBirth(), card.getId(), card.getHealthCardNum(), card.getRecordNum()));
        assertArrayEquals(new byte[]{0x0A, 0x0B}, card.getPhotoData());

        // A photo field of one space counts as no photo, so photoData is null, not an empty array.
        StandInReader.insert("ReadHealthCardInfo=0000|王五|男|汉|19700101|广州|440101197001011234|H001|R002| ");
        assertNull(BasicOper.ReadHealthCard().getPhotoData());
    }

    @Test
    public void readsSocialSecurityCardOfEitherVersion() throws Exception {
        BasicOper.dc_SetBarcodeCallback(null); // BasicOper loads the reader's library, as a caller's first call does

        // This reply has no status field. Version 1.00 gives thirteen fields and no extended name.
        StandInReader.insert("EgAPP_SI_ReadSSCard=ID1|3|1.00|ORG|20200101|20300101|C123|S456|赵六|1|01|北京|19600101");
        SSCard first = EGovernment.EgAPP_SI_ReadSSCardInfo();
        assertEquals(Arrays.asList("ID1", "3", "1.00", "ORG", "20200101", "20300101", "C123", "S456", "赵六",
                "1", "01", "北京", "19600101"), Arrays.asList(first.getCardIdentificationCode(),
                first.getCardClass(), first.getCardCanonicalVersion(), first.getInitOrganizationNum(),
                first.getIssuingDate(), first.getExpirationDate(), first.getCardNum(), first.getSSNum(),
                first.getName(), first.getSex(), first.getNation(), first.getPlaceOfBirth(), first.getBirthday()));
        assertNull(first.getNameExtend());

        // Version 2.00 puts the extended name right after the name. Sex through birthday move one
        // field to the right but still map to the same getters.
        StandInReader.insert("EgAPP_SI_ReadSSCard=ID1|3|2.00|ORG|20200101|20300101|C123|S456|赵六|ZHAO LIU|1|01|北京|19600101");
        SSCard second = EGovernment.EgAPP_SI_ReadSSCardInfo();
        assertEquals(Arrays.asList("赵六", "ZHAO LIU", "1", "01", "北京", "19600101"), Arrays.asList(second.getName(),
                second.getNameExtend(), second.getSex(), second.getNation(), second.getPlaceOfBirth(),
                second.getBirthday()));
    }

    @Test
    public void failedReadsGiveNull() throws Exception {
        // With no card inserted, every one of the four reads returns null rather than an object
        // with empty fields.
        assertNull(BasicOper.dc_SamAReadCardInfo(1));
        assertNull(BasicOper.dc_get_i_d_raw_info());
        assertNull(BasicOper.ReadHealthCard());
        assertNull(EGovernment.EgAPP_SI_ReadSSCardInfo());

        // A status other than 0000, such as 0041, also gives null, even though fields follow it.
        StandInReader.insert("dc_SamAReadCardInfoString=0041|0|张三");
        assertNull(BasicOper.dc_SamAReadCardInfo(1));
    }

    @Test
    public void barcodeGoesToTheCallbackUntilItIsCleared() {
        List<String> received = new ArrayList<>();
        BasicOper.dc_SetBarcodeCallback(received::add);
        // The barcode is handed over as ASCII bytes and reaches the callback as the same text.
        BasicOper.dc_BardCodeReceive("6901234567892".getBytes(StandardCharsets.US_ASCII));

        BasicOper.dc_SetBarcodeCallback(null);
        // Once the callback is set to null, a received barcode is dropped without an error.
        BasicOper.dc_BardCodeReceive("0000000000000".getBytes(StandardCharsets.US_ASCII));

        assertEquals(Arrays.asList("6901234567892"), received);
    }

    @Test
    public void usbPermissionIsAskedForAListedReaderOnly() {
        // Removes every fake USB device, so no reader is attached and the request returns -2.
        UsbHost.reset();
        assertEquals(-2, BasicOper.dc_AUSB_ReqPermission(RuntimeEnvironment.getApplication()));

        // A device with vendor 0x1234 and product 0x3011 is not accepted either, so the result is
        // again -2.
        UsbHost.attachReader(0x1234, 0x3011, false);
        assertEquals(-2, BasicOper.dc_AUSB_ReqPermission(RuntimeEnvironment.getApplication()));

        // A device with vendor 0x0471 and product 0xA112 is accepted: the request returns 0 and
        // asks permission for that device alone.
        UsbDevice reader = UsbHost.attachReader(0x0471, 0xA112, false);
        assertEquals(0, BasicOper.dc_AUSB_ReqPermission(RuntimeEnvironment.getApplication()));
        assertEquals(Arrays.asList(reader), UsbHost.Manager.asked);
    }

    @Test
    public void serialPortPathsAreTheDevicesOfTheSerialTtyDrivers() throws Exception {
        List<String> expected = new ArrayList<>();
        // The expected list is built separately: for each driver whose last column is "serial", it
        // keeps the /dev names that start with the driver's path.
        try (BufferedReader drivers = new BufferedReader(new FileReader("/proc/tty/drivers"))) {
            for (String line; (line = drivers.readLine()) != null; ) {
                String[] columns = line.trim().split(" +");
                if (columns[columns.length - 1].equals("serial")) {
                    for (String name : new File("/dev").list()) {
                        // This is a prefix match, so a root such as /dev/ttyS takes in every /dev
                        // entry whose path begins that way.
                        if (("/dev/" + name).startsWith(columns[1])) {
                            expected.add("/dev/" + name);
                        }
                    }
                }
            }
        }

        List<String> paths = new ArrayList<>(Arrays.asList(BasicOper.dc_getSerialPortPaths()));

        // Both lists are sorted because neither the order of the drivers nor the order of
        // File.list is fixed.
        paths.sort(null);
        expected.sort(null);
        assertEquals(expected, paths);
        for (String path : paths) {
            // The path is the assertion message, so a failure names the listed file that does not
            // exist.
            assertTrue(path, new File(path).exists());
        }
    }
}
