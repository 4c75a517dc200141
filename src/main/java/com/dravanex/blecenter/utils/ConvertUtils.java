/*
 * Static helpers that turn values to and from the byte layouts used in BLE packets: unsigned and
 * multi-byte integers, scaled decimals, hex and MAC text, checksummed commands, four-byte second
 * counts and calendar fields, plus value clamps and a UUID builder. Most conversions treat bytes
 * as unsigned by masking with 0xff, and the time encoders have decoders using the same byte order.
 * Command builders flatten mixed arguments through objectArrayConvertToByteArray and list2Bytes
 * before adding checksum bytes, and buildUuid hands a hex string to strToUuid.
 */
package com.dravanex.blecenter.utils;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Pair;

import com.dravanex.blecenter.constant.BleCommonConstant;
import com.dravanex.blecenter.exception.ParamTypeNotMatchException;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.UUID;

/**
 * 转换的工具类
 */
public final class ConvertUtils {

    /**
     * 获取当前时间 秒
     * @return
     */
    public static long getCurrentSeconds() {
        // Integer division drops the milliseconds, so 1999 ms counts as 1 second.
        return System.currentTimeMillis() / 1000;
    }

    /**
     * byte转int
     * @param data
     * @return
     */
    public static int byte2Int(byte data) {
        // Masking makes the byte unsigned: (byte) 0xFF gives 255 instead of -1.
        return data & 0xff;
    }

    /**
     * byte 按精度转double
     * @param data
     * @param precision
     * @return
     */
    public static double byte2Double(byte data, double precision) {
        int value = byte2Int(data);
        String formatString;
        // Precision 0.1 rounds the scaled value to one decimal, any other precision to two, by
        // formatting and reparsing; Locale.US keeps a dot as separator so parseDouble accepts it.
        // Example: 0xFF with 0.1 gives 25.5.
        if (Double.compare(precision, 0.01) == 0) {
            formatString = "%.2f";
        } else if (Double.compare(precision, 0.1) == 0) {
            formatString = "%.1f";
        } else {
            formatString = "%.2f";
        }
        return Double.parseDouble(String.format(Locale.US, formatString, value * precision));
    }

    /**
     * 两位byte转int
     * @param d1
     * @param d2
     * @return
     */
    public static int twoByte2Int(byte d1, byte d2) {
        int a1 = byte2Int(d1);
        int b1 = byte2Int(d2);
        // d1 is the high byte: 0x01, 0x2C gives 256 + 44 = 300.
        return (a1 << 8) + b1;
    }

    /**
     * 两位int转两位byte
     * @param data
     * @param isLittle true：低位在前  false：高位在前
     * @return
     */
    public static byte[] int2TwoByte(int data, boolean isLittle) {
        byte[] res = new byte[2];
        if (isLittle) {
            // Little-endian: 0x1234 becomes 0x34, 0x12; bits above the low 16 are dropped.
            res[0] = (byte) (data & 0xff);
            res[1] = (byte) ((data >> 8) & 0xff);
        } else {
            res[0] = (byte) ((data >> 8) & 0xff);
            res[1] = (byte) (data & 0xff);
        }
        return res;
    }

    /**
     * byte高四位转int
     * @param data
     * @return
     */
    public static int byteHighFourBit2Int(byte data) {
        int a1 = byte2Int(data);
        // Example 0xA5: high nibble 10, and byteLowFourBit2Int gives 5.
        return (a1 >> 4) & 0xf;
    }

    /**
     * byte低四位转int
     * @param data
     * @return
     */
    public static int byteLowFourBit2Int(byte data) {
        return byte2Int(data) & 0xf;
    }

    /**
     * 两位byte转double
     * @param d1
     * @param d2
     * @return
     */
    public static double twoByte2Double(byte d1, byte d2, double precision) {
        int a1 = byte2Int(d1);
        int b1 = byte2Int(d2);
        // Same big-endian pairing as twoByte2Int, then the rounding rule of byte2Double; 0x01,
        // 0x2C with 0.1 gives 30.0.
        int value = (a1 << 8) + b1;
        String formatString;
        if (Double.compare(precision, 0.01) == 0) {
            formatString = "%.2f";
        } else if (Double.compare(precision, 0.1) == 0) {
            formatString = "%.1f";
        } else {
            formatString = "%.2f";
        }
        return Double.parseDouble(String.format(Locale.US, formatString, value * precision));
    }

    /**
     * 仅保留小数点后{decimalCount}位，注：直接截断
     * @param rawData 原始数值
     * @return 截断后的字符串，无穷大时为"0"
     */
    public static String splitDecimal(double rawData, int decimalCount) {
        if (rawData != Double.NEGATIVE_INFINITY && rawData != Double.POSITIVE_INFINITY) {
            // RoundingMode.DOWN cuts toward zero: 1.239 with 2 gives "1.23" and -1.239 gives
            // "-1.23".
            return BigDecimal.valueOf(rawData).setScale(decimalCount, RoundingMode.DOWN).toString();
        }
        return "0";
    }

    /**
     * int转byte[]
     * 最普通的-1会转成-1,-1,-1,-1，而不是255,255,255,255
     * @param data 要转换的数字
     * @param bytes 表示所需要的个数 比如2  4  8
     * @param isLittle true：低位在前  false：高位在前
     * @return byte[] bytes
     */
    public static byte[] int2Bytes(int data, int bytes, boolean isLittle) {
        byte[] b = new byte[bytes];
        if (isLittle) {
            for (int i = 0; i < bytes; i++) {
                // Byte i takes bits 8i to 8i+7, stored in slot i for little-endian and mirrored
                // into slot bytes-i-1 otherwise: 0x1234 over 2 bytes gives 34 12 or 12 34.
                b[i] = (byte) ((data >> (8 * i)) & 0xff);
            }
        } else {
            for (int i = 0; i < bytes; i++) {
                b[bytes - i - 1] = (byte) ((data >> (8 * i)) & 0xff);
            }
        }
        return b;
    }

    /**
     * 单个字节转16进制字符串
     */
    public static String byte2HexString(byte data) {
        // %02X on a byte prints its two's-complement value as unsigned, so -1 prints as FF.
        return String.format("%02X", data);
    }

    /**
     * 字节数组转16进制字符串
     */
    public static String bytes2HexString(byte... data) {
        if (data == null || data.length == 0) {
            return "";
        }

        StringBuilder hexString = new StringBuilder();

        // Bytes are separated by single spaces with none trailing: {0x01, 0xAB} gives "01 AB".
        for (int i = 0; i < data.length; i++) {
            hexString.append(String.format("%02X", data[i]));
            if (i < data.length - 1) {
                hexString.append(" ");
            }
        }

        return hexString.toString();
    }

    /**
     * base64的byte数组转普通String
     */
    public static String base64Bytes2String(byte[] data) {
        // The decoded bytes become a String in the platform default charset.
        return new String(Base64.decode(data, Base64.NO_WRAP));
    }

    public static String byte2Mac(byte[] data) {
        // Only a six-byte address is formatted, as colon-separated uppercase hex pairs; null or
        // any other length gives an empty string.
        if (data == null || data.length != 6) {
            return "";
        }
        StringBuilder hexString = new StringBuilder();

        for (int i = 0; i < data.length; i++) {
            hexString.append(String.format("%02X", data[i]));
            if (i < data.length - 1) {
                hexString.append(":");
            }
        }
        return hexString.toString();
    }

    /**
     * UUID裁剪
     * @param uuid
     * @return
     */
    public static String uuidClip(UUID uuid) {
        try {
            // Characters 4 to 7 of the lowercase canonical form are the 16-bit short id of a
            // base-form Bluetooth UUID: 0000ffe1-0000-1000-8000-00805f9b34fb becomes "FFE1".
            return uuid.toString().substring(4, 8).toUpperCase(Locale.US);
        } catch (Exception e) {
            return uuid.toString();
        }
    }

    public static byte[] cmdWithCheckSum(Object... values) {
        // The appended last byte is the wrapping sum of all others: 01 02 03 gets 06, and FF 02
        // gets 01 because byte addition wraps mod 256. At least one input byte is required, since
        // the flattener returns null when there are none.
        byte[] sources = objectArrayConvertToByteArray(values);
        byte[] dest = new byte[sources.length + 1];
        System.arraycopy(sources, 0, dest, 0, sources.length);
        for (int i = 0; i < dest.length - 1; i++) {
            dest[dest.length - 1] += dest[i];
        }
        return dest;
    }

    /**
     * 将一系列的 Object 转为 byte[]
     * 
     * 需要注意的是，支持的类型: Byte, Integer, byte[], Byte[], int[], Integer[], List<Byte>,List<Integer>,
     * 以外类型 直接 throw new ParamTypeNotMatchException
     * 
     * @param objs
     * @return
     */
    public static byte[] objectArrayConvertToByteArray(Object... objs) {
        // Integer values keep only their low eight bits, so 300 becomes 0x2C; lists may hold only
        // Byte or Integer elements, and any other argument type, null included, throws
        // ParamTypeNotMatchException.
        List<Byte> bytes = new ArrayList<>();
        for (Object obj : objs) {
            // 支持 Byte 和 Integer 两类
            if (obj instanceof Byte) {
                bytes.add((Byte) obj);
            } else if (obj instanceof Integer) {
                bytes.add((byte) ((int) obj));
            } else if (obj instanceof byte[]) {
                for (byte b : (byte[]) obj) {
                    bytes.add(b);
                }
            } else if (obj instanceof Byte[]) {
                bytes.addAll(Arrays.asList((Byte[]) obj));
            } else if (obj instanceof int[]) {
                for (int i : (int[]) obj) {
                    bytes.add((byte) i);
                }
            } else if (obj instanceof Integer[]) {
                for (int i : (Integer[]) obj) {
                    bytes.add((byte) i);
                }
            } else if (obj instanceof List) {
                for (int i = 0; i < ((List) obj).size(); i++) {
                    Object d = ((List) obj).get(i);
                    if (d instanceof Byte) {
                        bytes.add((Byte) d);
                    } else if (d instanceof Integer){
                        bytes.add((byte) ((int) d));
                    } else {
                        throw new ParamTypeNotMatchException();
                    }
                }
            } else {
                throw new ParamTypeNotMatchException();
            }
        }
        return list2Bytes(bytes);
    }

    /**
     * List<Byte> 转 byte[]
     * @param list
     * @return
     */
    public static byte[] list2Bytes(List<Byte> list) {
        // Empty input returns null rather than an empty array, which callers must allow for.
        if (list == null || list.isEmpty()) {
            return null;
        }
        int size = list.size();
        byte[] res = new byte[size];
        for (int i = 0; i < size; i++) {
            res[i] = list.get(i);
        }
        return res;
    }
    
    /**
     * 计算过校验和后的byte数组
     * 
     * @return
     */
    public static byte[] cmdWithCntCheckSum(Object... values) {
        byte[] sources = objectArrayConvertToByteArray(values);
        byte[] dest = new byte[sources.length + 2];
        // Layout is the first byte, the total packet length counting the length and checksum
        // bytes, the remaining bytes, then the sum checksum. Example: 10 20 gives 10 04 20 34,
        // where 34 = 10 + 04 + 20. The first input byte must exist.
        dest[0] = sources[0];
        dest[1] = (byte) dest.length;
        System.arraycopy(sources, 1, dest, 2, sources.length - 1);
        for (int i = 0; i < dest.length - 1; i++) {
            dest[dest.length - 1] += dest[i];
        }
        return dest;
    }
    
    /**
     * 差值秒数转byteA(4)收
     * @param utc 0时刻为 2000-01-01 00:00:00
     * @return
     */
    public static byte[] diffSecondUtc2Bytes(long utc) {
        // The base is 1999-12-31 16:00:00 UTC, eight hours before the epoch date named in the
        // doc; the 4 result bytes are little-endian.
        long current = utc - BleCommonConstant.BASE_TIME_2000_YEAR_SECONDS;
        byte[] timeData = new byte[4];
        for (int i = 0; i < timeData.length; i++) {
            // Only the low 32 bits of the offset are kept, so diffSecondBytes2Utc restores it only
            // while it lies within 0 to 2^32-1.
            timeData[i] = (byte) ((current >> (i * 8)) & 0xff);
        }
        return timeData;
    }
    
    /**
     * 差值秒数byteA(4)转秒数
     * @param data1data2data3data4
     * @return
     */
    public static long diffSecondBytes2Utc(byte data1, byte data2, byte data3, byte data4) {
        // The 0xffL masks keep each byte unsigned in a long, so FF FF FF FF decodes to 4294967295
        // rather than -1 before the base is added.
        long differTime = data1 & 0xffL 
                | ((data2 & 0xffL) << 8) 
                | ((data3 & 0xffL) << 16) 
                | ((data4 & 0xffL) << 24);
        return BleCommonConstant.BASE_TIME_2000_YEAR_SECONDS + differTime;
    }

    /**
     * 秒数转年月日时分秒 7位byte  注：结果为0时区  (需要手动处理)
     * @param utc
     * @param needDweek 是否需要周几
     * @return
     */
    public static byte[] utcYMDHMS2Bytes(long utc, boolean needDweek) {
        Date date = new Date(utc * 1000);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Setting the zone after setTime recomputes the fields for UTC at the same instant, so
        // every stored field is UTC.
        calendar.setTimeZone(new SimpleTimeZone(0, "UTC"));
        List<Byte> bytes = new ArrayList<>();

        int year = calendar.get(Calendar.YEAR);
        // Calendar numbers Sunday 1 to Saturday 7; subtracting one and mapping 0 to 7 gives Monday
        // 1 through Sunday 7.
        int dweek = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        if (dweek == 0) {
            dweek = 7;
        }

        // The year goes low byte first; MONTH is then stored 1-based.
        bytes.add((byte) (year & 0xff));
        bytes.add((byte) ((year >> 8) & 0xff));
        bytes.add((byte) (calendar.get(Calendar.MONTH) + 1));
        bytes.add((byte) calendar.get(Calendar.DAY_OF_MONTH));
        bytes.add((byte) calendar.get(Calendar.HOUR_OF_DAY));
        bytes.add((byte) calendar.get(Calendar.MINUTE));
        bytes.add((byte) calendar.get(Calendar.SECOND));
        if (needDweek) {
            bytes.add((byte) dweek);
        }
        return list2Bytes(bytes);
    }

    /**
     * 年月日时分秒byteA(6)转utc
     * @param data
     * @return
     */
    public static long bytesYMDHMS2Utc(byte... data) {
        Calendar calendar = Calendar.getInstance();
        // Layout mirrors utcYMDHMS2Bytes: year little-endian in bytes 0 and 1, then month 1-based,
        // day, hour, minute and second, so seven bytes are read.
        calendar.set(Calendar.YEAR, twoByte2Int(data[1], data[0]));
        calendar.set(Calendar.MONTH, data[2] - 1);
        calendar.set(Calendar.DAY_OF_MONTH, data[3]);
        calendar.set(Calendar.HOUR_OF_DAY, data[4]);
        calendar.set(Calendar.MINUTE, data[5]);
        calendar.set(Calendar.SECOND, data[6]);
        // The fields were set in the default zone; adding its zone and DST offsets shifts the
        // instant so they read as UTC. Example: in a UTC+8 zone, fields 12:00 first mean 04:00
        // UTC, and adding 8 hours gives 12:00 UTC.
        int timeZoneOffset = calendar.get(Calendar.ZONE_OFFSET);
        int dstOffset = calendar.get(Calendar.DST_OFFSET);
        calendar.add(Calendar.MILLISECOND, timeZoneOffset + dstOffset);
        return calendar.getTime().getTime() / 1000;
    }

    /**
     * 秒数转byteA(4)
     * @param utc
     * @return
     */
    public static byte[] secondUtc2Bytes(long utc) {
        // Low 32 bits, little-endian, with no base offset, unlike diffSecondUtc2Bytes.
        byte[] timeData = new byte[4];
        for (int i = 0; i < timeData.length; i++) {
            timeData[i] = (byte) ((utc >> (i * 8)) & 0xff);
        }
        return timeData;
    }

    /**
     * 秒数byteA(4)转utc
     * @param data1data2data3data4
     * @return
     */
    public static long secondBytes2Utc(byte data1, byte data2, byte data3, byte data4) {
        // Unsigned little-endian inverse of secondUtc2Bytes.
        return data1 & 0xffL
                | ((data2 & 0xffL) << 8)
                | ((data3 & 0xffL) << 16)
                | ((data4 & 0xffL) << 24);
    }

    /**
     * 修复测量时间
     * @param measureTime
     * @return
     */
    public static long fixMeasureTime(long measureTime) {
        long currentTime = getCurrentSeconds();
        // Times in the future or older than 365 days are replaced by now.
        if (measureTime > currentTime || currentTime - measureTime > BleCommonConstant.ONE_YEAR_SECONDS) {
            return currentTime;
        }
        return measureTime;
    }

    /**
     * 修复电阻值
     * @param resistance
     * @return
     */
    public static int fixResistance(int resistance) {
        // Readings of 60000 and above become 0: 65535 gives 0 while 500 is kept.
        return resistance >= 60000 ? 0 : resistance;
    }

    public static String ascii2Str(byte[] value) {
        StringBuffer sbu = new StringBuffer();
        for (int i = 0; i < value.length; i++) {
            // Each byte is cast straight to a char with no charset decoding, so only values up to
            // 0x7F map to their ASCII character.
            sbu.append((char) value[i]);
        }
        return sbu.toString();
    }

    public static byte[] str2Ascii(String str) {
        char[] chars = str.toCharArray();
        byte[] ascii = new byte[chars.length];
        for (int i = 0; i < chars.length; i++) {
            // The cast keeps the low eight bits of each char, so characters above 0xFF lose their
            // high bits.
            ascii[i] = (byte) chars[i];
        }
        return ascii;
    }

    public static ArrayList<byte[]> splitArray(byte[] data, int eachSize, int otherSize) {
        int mgsSize = 1;
        int cur = 0;

        // The first chunk holds eachSize bytes and each later one up to otherSize. Example: length
        // 40, eachSize 20, otherSize 15 leaves 20, which is 1 full chunk with remainder 5, so 3
        // chunks sized 20, 15 and 5.
        if (data.length > eachSize) {
            mgsSize += (data.length - eachSize) / otherSize;
            if ((data.length - eachSize) % otherSize != 0) {
                mgsSize += 1;
            }
        }

        ArrayList<byte[]> list = new ArrayList<>(mgsSize);

        if (mgsSize == 1) {
            // Data that fits in the first chunk is returned as the same array, not a copy.
            list.add(data);
            return list;
        }

        for (int i = 0; i < mgsSize; i++) {
            int size = otherSize;
            if (i == 0) {
                size = eachSize;
            } else if (i == mgsSize - 1) {
                // The last chunk takes what is left after the first chunk and i - 1 full later
                // chunks.
                size = data.length - eachSize - (i - 1) * otherSize;
            }
            byte[] dst = new byte[size];
            QNLogger.logD("ConvertUtils", "splitArray--size:" + size);
            System.arraycopy(data, cur, dst, 0, size);
            list.add(dst);
            cur += size;
        }
        return list;
    }

    public static Calendar age2BirthDay(int age) {
        Calendar birthday = Calendar.getInstance();
        birthday.setTime(new Date());
        // Gives January 1 of the current year minus age, keeping the current time of day; age 30
        // in year Y gives January 1 of Y - 30.
        birthday.set(birthday.get(Calendar.YEAR) - age, 0, 1);
        return birthday;
    }

    /**
     * 获取广播数据匹配列表
     * @param matchByteInfoList
     */
    @SafeVarargs
    public static ArrayList<Pair<Integer, Byte>> createMatchByteList(Pair<Integer, Byte>... matchByteInfoList){
        // Copies the varargs into a new ArrayList so the result can be grown.
        return new ArrayList<>(Arrays.asList(matchByteInfoList));
    }

    public static UUID buildUuid(String mac, String modelID, int peripheralDeviceType){
        if(TextUtils.isEmpty(mac)){
            QNLogger.logE("buildUuid时mac为空");
            return null;
        }
        String[] macArray = mac.split(":");
        // Exactly six colon-separated parts are required.
        if (macArray == null || macArray.length != 6){
            QNLogger.logE("buildUuid时mac数据异常:"+mac);
            return null;
        }
        String data = "fefe";
        // MAC parts are appended in reverse order: AA:BB:CC:DD:EE:FF contributes FFEEDDCCBBAA
        // after the fixed prefix.
        for (int i = macArray.length - 1; i >= 0; i--) {
            data += macArray[i];
        }

        data += modelID;
        // The type is hex, padded to two digits: 5 gives "05"; Integer.toHexString yields
        // lowercase, and values above 0xFF give more digits.
        String type = Integer.toHexString(peripheralDeviceType);
        if (type.length() == 1) {
            type = "0" + type;
        }
        // The string is prefix (4) + MAC (12) + modelID + type (2) + ten zeros, so it reaches the
        // 32 digits of a UUID only when modelID has four characters.
        data += type + "0000000000";
        String uuid = strToUuid(data);
        if(TextUtils.isEmpty(uuid)){
            return null;
        }
        QNLogger.logD("buildUuid时数据为:"+uuid);
        try {
            // A malformed string makes UUID.fromString throw; it is logged and null is returned.
            return UUID.fromString(uuid);
        }catch (Exception e){
            e.printStackTrace();
            QNLogger.logE("buildUuid时总数据异常:"+data);
        }
        return null;
    }

    public static String strToUuid(String data) {
        if(TextUtils.isEmpty(data) || data.length() < 20){
            QNLogger.logE("strToUuid时数据异常:"+data);
            return "";
        }
        StringBuilder sb = new StringBuilder(data);
        // Each insert shifts later positions by one, so offsets 8, 13, 18 and 23 put dashes after
        // original digits 8, 12, 16 and 20, giving the 8-4-4-4 grouping with the rest last; under
        // 20 characters there is no room for the last dash, hence the length check.
        sb.insert(8, "-");
        sb.insert(13, "-");
        sb.insert(18, "-");
        sb.insert(23, "-");
        return sb.toString();
    }
}
