package com.alrilor.example;

import com.alrilor.NDKMethod.BasicOper;
import com.alrilor.entitys.IDCard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileWriter;
import java.io.IOException;

/**
 * Example: reads a citizen's ID card through BasicOper. Robolectric is the Android host here, and
 * the card is put into the stand-in reader (stubs/dc_mobile_mate.c) through the file that
 * DC_READER_CARD names. Run it with: mvn -q -Pexample test
 */
@RunWith(RobolectricTestRunner.class)
public class ReadIdCardExample {

    @Test
    public void readIdCard() throws IOException {
        try (FileWriter card = new FileWriter(System.getenv("DC_READER_CARD"))) {
            card.write("dc_SamAReadCardInfoString=0000|0|张三|男|汉|19900101|北京市东城区景山前街4号"
                    + "|110101199001011234|北京市公安局东城分局|20200101|20400101|0A0B0C|01020304\n");
        }

        IDCard card = BasicOper.dc_SamAReadCardInfo(1);

        System.out.println("name:      " + card.getName());
        System.out.println("sex:       " + card.getSex());
        System.out.println("nation:    " + card.getNation());
        System.out.println("birthday:  " + card.getBirthday());
        System.out.println("address:   " + card.getAddress());
        System.out.println("id:        " + card.getId());
        System.out.println("office:    " + card.getOffice());
        System.out.println("valid:     " + card.getStartTime() + " - " + card.getEndTime());
        System.out.println("photo:     " + card.getPhotoData().length + " bytes (" + card.getPhotoDataHexStr() + ")");
        System.out.println("fingerprint: " + card.getFingerprintData().length + " bytes");
    }
}
