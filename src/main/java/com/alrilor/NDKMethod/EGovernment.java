/*
 * Declares native calls that return status numbers or strings, plus one Java method that splits
 * the record from EgAPP_SI_ReadSSCard on "|" and copies its fields in a fixed order into an
 * SSCard.
 */
package com.alrilor.NDKMethod;

import com.alrilor.entitys.SSCard;

/**
 *  电子政务相关接口.
 *
 */
 public class EGovernment {

    /**
     * # # # # # # # # # # # # # # # # # # # # # # # # 电子政务操作 Start # # # # # # # # # # # # # # # # # # # # # # # # #
     */

    public native static long iReadCard(int actype, int iLen,
                                        String needPhoto, String tempPath, byte abyIDInfo[]);


    public native static long iReadCardBas(int actype, byte abyIDInfo[]);


    public native static String EgAPP_SI_CardPowerOn(int slot);

    public native static String EgAPP_Reader_APDU_Hex(int slot, String command);

    public native static String EgAPP_SI_ChangePIN(String oldPin, String newPin);

    public native static String EgAPP_SI_VerifyPIN(String pin);
    
    public native static String EgAPP_SI_CardPowerOff(int slot);
    
    public native static String EgAPP_PKB_GetPIN(int kbk, int mdPinTimeout);

    /**
     * Private; EgAPP_SI_ReadSSCardInfo is its only caller.
     */
    private native static String EgAPP_SI_ReadSSCard();

    // 读取社保卡信息，版本号以 "2" 开头时多一项扩展姓名
    public static SSCard EgAPP_SI_ReadSSCardInfo(){
        SSCard ssCard = null;
        String text = EgAPP_SI_ReadSSCard();
        String[] ret;
        // Only null counts as failure here. There is no "0000" status check, so ret[0] is read as
        // the card identification code.
        if (text != null) {
            ssCard = new SSCard();
            ret = text.split("\\|", -1);

            // i walks the fields in order, so the optional extended name can shift every later
            // index by one.
            int i = 0;
            ssCard.setCardIdentificationCode(ret[i++]);
            ssCard.setCardClass(ret[i++]);
            ssCard.setCardCanonicalVersion(ret[i++]);
            ssCard.setInitOrganizationNum(ret[i++]);
            ssCard.setIssuingDate(ret[i++]);
            ssCard.setExpirationDate(ret[i++]);
            ssCard.setCardNum(ret[i++]);
            ssCard.setSSNum(ret[i++]);
            ssCard.setName(ret[i++]);
            // For versions starting with "2", such as "2.00", sex moves from ret[9] to ret[10] and
            // birthday from ret[12] to ret[13], so 14 fields are needed instead of 13.
            if (ssCard.getCardCanonicalVersion().startsWith("2")){
                ssCard.setNameExtend(ret[i++]);
            }

            ssCard.setSex(ret[i++]);
            ssCard.setNation(ret[i++]);
            ssCard.setPlaceOfBirth(ret[i++]);
            ssCard.setBirthday(ret[i]);

        }
        return  ssCard;
    }

    /**
     * # # # # # # # # # # # # # # # # # # # # # # # # 电子政务操作 End # # # # # # # # # # # # # # # # # # # # # # # # #
     */
}
