/*
 * Packs a command APDU into a byte array: the four header bytes CLA, INS, P1 and P2, then an
 * optional Lc length with the data, then an optional Le. Short encoding uses one byte each for Lc
 * and Le. Extended encoding is used for every length field once Le exceeds 256 or the data reaches
 * 256 bytes.
 */
package de.dalvorio.mQuestSurvey.utils.eTicketReader.CoreApplication;

public class CmdAPDU {

	//class variables	
	private byte[] cmd;

	public CmdAPDU(int cls, int ins, int p1, int p2, byte[] data, int Le) throws IllegalArgumentException 
	{	
		int DataOffset = 5;
		int Offset = 4;
		//Variable initialisation
		int LCLength = 0;
		int cmdLength = 0;
		boolean extended = Le>256 || (data!=null && data.length>=256);
		if (data!=null && data.length>0)
		{
			if (data.length<256 && !extended)
				LCLength = 1;
			else if (data.length<65536)
				LCLength = 3;
			else
				throw new IllegalArgumentException();
			cmdLength = 4 + LCLength + data.length;
		}
		else cmdLength = 4;
		
		// A negative Le leaves out the Le field. In extended form Le takes two bytes after an
		// extended Lc, or three bytes with a leading zero when there is no Lc.
		if (Le>=0)
		{
			if (Le<=256 && !extended)
				cmdLength++;
			else if (Le<=65536)
				cmdLength += (LCLength>0) ? 2 : 3;
			else throw new IllegalArgumentException();
		}	
		cmd = new byte[cmdLength];
		
		//pack CLA, INS, P1 and P2
		cmd[0] = (byte)(cls & 0x00ff);
		cmd[1] = (byte)(ins & 0x00ff);
		cmd[2] = (byte)(p1 & 0x00ff);
		cmd[3] = (byte)(p2 & 0x00ff);
		
		// pack Lc and data
		if (data!=null && data.length>0) {
		
			if (data.length<256 && !extended)
			{
				cmd[4] = (byte)(data.length & 0x00ff); 
			}
			else if (data.length<65536) {
						
				cmd[4] = (byte)0x00;
				cmd[5] = (byte)((data.length >> 8) & 0x00ff);
				cmd[6] = (byte)(data.length & 0x00ff);
				DataOffset+=2;
			}//if data
			//pack data
			for(int i = 0; i < data.length; i++,DataOffset++)
			{
				cmd[DataOffset] = data[i];
			}
			Offset = DataOffset;
		}//if data
		//pack Le 
		if (Le>=0)
		{
			//pack(short 1 byte)
			if (Le<=256 && !extended)
			{
				// An Le of exactly 256 masks to 0x00, which is the short-form value for 256.
				cmd[Offset] = (byte)(Le & 0x00ff);
			}
			//pack(extended 2 bytes)
			else if (Le<=65536)
			{	//first byte is 0 only when there is no Lc
				if (LCLength==0)
					cmd[Offset++] = (byte)0x00;
				cmd[Offset] = (byte)((Le >> 8) & 0x00ff);
				cmd[Offset+1] = (byte)(Le & 0x00ff);
			}
		}
	}
	
	public byte[] getBytes()
	{
		return cmd;
	}
}
