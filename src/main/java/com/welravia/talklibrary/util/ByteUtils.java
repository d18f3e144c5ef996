package com.welravia.talklibrary.util;

public class ByteUtils {
	/*
     * 将两个字节组合成一个十六进制加以解析，返回一个int
     * */
	public static int hexPairToInt(byte heigh,byte low) {
		// Both bytes are read unsigned: (0x01, 0xFF) gives "01"+"ff", which is 511.
		String hs = toHex(heigh);
		String ls = toHex(low);
		return Integer.parseInt(hs+ls, 16);
	}
	/*
     * 把一个byte类型转成16进制，并同时变成字符串
     * */
	public static String toHex(byte b) {
		// The mask stops sign extension and the padding keeps two digits: (byte) -1 gives "ff", 10
		// gives "0a".
		String hx = Integer.toHexString(b & 0xFF);
		if (hx.length() == 1) {
			hx = "0" + hx;
		}
		return hx;
	}
	/*
     * 组装发送消息：两字节长度 + 内容 + \r\n\r\n
     * */
	public static byte[] buildPacket(String s) {
		byte[] sArr = s.getBytes();
		//包数据的前置缓冲区
		byte[] preArr = new byte[sArr.length + 6];
		for (int i = 0; i<preArr.length; i++) {
			preArr[i] = 0;
		}
		// The buffer holds the length, s and the terminator. For "OK" the prefix is 00 06 (body
		// plus terminator) and the result is 8 bytes, ending in two zeros.
		//数组复制，将s数组随后返回
		System.arraycopy(sArr, 0, preArr, 2, sArr.length);
		preArr[2+sArr.length] = 0x0d;
		preArr[2+sArr.length+1] = 0x0a;
		preArr[2+sArr.length+2] = 0x0d;
		preArr[2+sArr.length+3] = 0x0a;
		preArr[0] = (byte) (((sArr.length+4)>>8) & 0xFF);
		preArr[1] = (byte) ((sArr.length+4) & 0xFF);
		byte[] retArr = new byte[sArr.length+2+2+4];
		//将包和包中的数据组合成一个字节数组
		System.arraycopy(preArr, 0, retArr, 0, sArr.length+2+4);
		return retArr;
	}

	//判断是否是组播
	public static Boolean isMulticastByte(byte b) {
		int h = Integer.parseInt(ByteUtils.toHex(b), 16);
		if(h >= 0xE0 && h <= 0xEF) {//E0~EF为组播地址
			return true;
		} else {
			return false;
		}
	}

	//判断是否是C类地址
	public static Boolean isClassCByte(byte b) {
		int h = Integer.parseInt(ByteUtils.toHex(b), 16);
		if(h >= 0xC0 && h <= 0xDF) {//C0~DF为C类地址
			return true;
		} else {
			return false;
		}
	}
}
