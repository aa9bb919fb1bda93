/*
 * Reads a card through the native BasicOper driver and returns its data as a '|'-separated string
 * whose first field is a status code. ReadPbocInfo blocks the caller: it polls for a card until
 * timeout seconds pass, builds a transaction string from the amount and the current date and time,
 * calls dc_GetArqc and reformats selected reply fields. ReadPbocInfoAsyn runs a similar sequence
 * on a PbocArqcAsyncTask and reports to the OnPbocReadInfoListener from onPostExecute. Both paths
 * share the volatile isStop flag: a read sets it true, and CancelOperation sets it false, which
 * ends any polling loop at its next check.
 */
package com.alrilor.BusinessLogic;

import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.Log;

import com.alrilor.NDKMethod.BasicOper;
import com.alrilor.driver.utils.HexDump;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PbocPro {
	/**
	 * Called without a null check by CancelOperation and onPostExecute, so it must be set before
	 * either runs.
	 */
	private OnPbocReadInfoListener onPbocReadInfoListener;
	/**
	 * Non-null only while an async read is in flight; onPostExecute clears it, so at most one task
	 * runs at a time.
	 */
	private PbocArqcAsyncTask pbocArqcAsyncTask;
	/**
	 * True means the read may continue. Volatile because CancelOperation writes it on the caller's
	 * thread while the background loop reads it.
	 */
	private volatile boolean isStop;

	public void setOnPbocReadInfoListener(OnPbocReadInfoListener onPbocReadInfoListener) {
		this.onPbocReadInfoListener = onPbocReadInfoListener;
	}

	/**
	 * Does nothing while a previous task is still running. The async path always sends an amount
	 * of 1.
	 */
	public void ReadPbocInfoAsyn(int model, int timeout){
		if(pbocArqcAsyncTask==null){
			pbocArqcAsyncTask = new PbocArqcAsyncTask();
			isStop = true;
			// Parameter order model, amount, timeout is what doInBackground reads as objects[0],
			// [1] and [2].
			pbocArqcAsyncTask.execute(model, 1, timeout);
		}
	}

	public String ReadPbocInfo(int model, int timeout){
		return ReadPbocInfo(model, 0, timeout);
	}

	/**
	 * Returns "0000" with the reformatted fields, "0001" for an empty reply or one with fewer than
	 * seven fields, "0002" when no card appears in time (also after a cancel, since the card check
	 * then fails), and "0004" for a model other than 1 or 2.
	 */
	public String ReadPbocInfo(int model, int money, int timeout){
		isStop = true;
		if (model == 1) {
			long startTime = SystemClock.elapsedRealtime();
			// Only the first four characters are compared; "0000" means a card is ready.
			String retCode = BasicOper.dc_card_status().substring(0,4);
			// timeout is in seconds and elapsedRealtime in milliseconds: timeout 10 allows 10000
			// ms, about 100 polls at 100 ms each.
			while (SystemClock.elapsedRealtime() - startTime <= timeout * 1000) {
				if (retCode.equals("0000"))
					break;
				if(!isStop)
					break;
				SystemClock.sleep(100);
				retCode = BasicOper.dc_card_status().substring(0,4);
			}
			if (!retCode.equals("0000"))
				return "0002|\u64cd\u4f5c\u8d85\u65f6";
	
			// Amount is left-padded with zeros to 12 digits
			String tranData = String.valueOf(money);
			// Left-pads the amount, e.g. 150 becomes "000000000150"; values already 12 digits or
			// longer stay as they are.
			int len = tranData.length();
			if (len < 12) {
				for (int i = 0; i < 12 - len; i++) {
					tranData = "0" + tranData;
				}
			}
			SimpleDateFormat sdformat = new SimpleDateFormat("yyyyMMdd HHmmss");
			String time = sdformat.format(new Date());
			// times[0] holds the "yyyyMMdd" date and times[1] the "HHmmss" time.
			String times[] = time.split(" ");
			String TxData = "P012"+tranData+"Q012000000000000R003156S008"+times[0]+"T00201U006"+times[1]+"V0250000000000000000000000000";
			String arqc = BasicOper.dc_GetArqc(model,TxData,"");
			

			if(arqc.equals(""))
				return "0001|\u8bfb\u6570\u636e\u9519\u8bef";
			// split drops trailing empty fields, so a reply ending in empty fields can count fewer
			// than seven.
			String []arqcArray = arqc.split("\\|");

			if(arqcArray.length<7)
				return "0001|\u8bfb\u6570\u636e\u9519\u8bef";
			String cardNumStr = arqcArray[0].trim();
			if(!cardNumStr.equals("")){
				// Cuts the number at its first 'F', e.g. "1234F" becomes "1234".
				int index = cardNumStr.indexOf('F');
				if(index>=0)
					cardNumStr = cardNumStr.substring(0,index);
			}
			String nameCharStr = arqcArray[2].trim();
			if(!nameCharStr.equals("")){
				// Field 2 arrives as hex and is decoded as GBK text; an unsupported charset leaves
				// it empty.
				byte[] nameBytes = HexDump.hexStringToByteArray(nameCharStr);
				try {
					nameCharStr = new String(nameBytes, "GBK");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					nameCharStr = "";
				}
			}
			String foreignCharStr = arqcArray[3].trim();
			if(!foreignCharStr.equals("")){
				byte[] foreignBytes = HexDump.hexStringToByteArray(foreignCharStr);
				// Field 3 is decoded with the platform default charset.
				foreignCharStr = new String(foreignBytes);
			}
			String trackDataStr = arqcArray[5].trim();
			if(!trackDataStr.equals("")){
				// For example "1234D5678" becomes "1234=5678".
				trackDataStr = trackDataStr.replace('D', '=');
			}

			arqc = "";
			// With at least seven fields the last index is 6 or more, so it always takes the else
			// branch and the result has no trailing '|'; fields 1, 4 and 6 onward are copied
			// unchanged.
			for(int i = 0;i<arqcArray.length;i++){
				if(i ==0)
					arqc += cardNumStr+ "|";
				else if(i ==2)
					arqc += nameCharStr+ "|";
				else if(i ==3)
					arqc += foreignCharStr+ "|";
				else if (i==5)
					arqc+=trackDataStr+"|";
				else{
					if(i==arqcArray.length-1)
						arqc+=arqcArray[i];
					else
						arqc+=arqcArray[i]+"|";
				}
			}
			return "0000|\u8bfb\u6570\u636e\u6210\u529f|"+arqc;
		}
		else if(model == 2){
			// Same steps as model 1, but waits for dc_card_exist to return exactly "0000|1010".
			long startTimeNct = SystemClock.elapsedRealtime();
			String retNct = BasicOper.dc_card_exist();
			Log.i("retNct",retNct);
			while(SystemClock.elapsedRealtime() - startTimeNct <= timeout * 1000){
				if(retNct.equals("0000|1010"))
					break;
				if(!isStop)
					break;
				SystemClock.sleep(100);
				retNct = BasicOper.dc_card_exist();
			}

			if(!retNct.equals("0000|1010")){
				return "0002|\u64cd\u4f5c\u8d85\u65f6";
			}

			String tranDatanCt = String.valueOf(money);
			int tranDataLen = tranDatanCt.length();
			if(tranDataLen<12){
				for(int i = 0;i<12-tranDataLen;i++){
					tranDatanCt="0"+tranDatanCt;
				}
			}
			SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd HHmmss");
			String timeNct = df.format(new Date());
			String[] timeNcts = timeNct.split(" ");

			String TxDataNct = "P012" + tranDatanCt + "Q012000000000000R003156S008" + timeNcts[0] + "T00201U006" + timeNcts[1]
					+ "V0250000000000000000000000000";
			String arqcNct = BasicOper.dc_GetArqc(model, TxDataNct, "");
			if(arqcNct.equals(""))
				return "0001|\u8bfb\u6570\u636e\u9519\u8bef";
			String []arqcNctArray = arqcNct.split("\\|");
			if(arqcNctArray.length<7)
				return "0001|\u8bfb\u6570\u636e\u9519\u8bef";
			String cardNumStrNct = arqcNctArray[0].trim();
			if(!cardNumStrNct.equals("")){
				int index = cardNumStrNct.indexOf('F');
				if(index>=0)
					cardNumStrNct = cardNumStrNct.substring(0,index);
			}
			String nameCharStrNct = arqcNctArray[2].trim();
			if(!nameCharStrNct.equals("")){
				byte[] nameBytes = HexDump.hexStringToByteArray(nameCharStrNct);
				try {
					nameCharStrNct = new String(nameBytes, "GBK");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					nameCharStrNct = "";
				}
			}
			String foreignCharStrNct = arqcNctArray[3].trim();
			if(!foreignCharStrNct.equals("")){
				byte[] foreignBytes = HexDump.hexStringToByteArray(foreignCharStrNct);
				foreignCharStrNct = new String(foreignBytes);
			}
			String trackDataStrNct = arqcNctArray[5].trim();
			if(!trackDataStrNct.equals("")){
				trackDataStrNct = trackDataStrNct.replace('D', '=');
			}

			arqcNct = "";
			for(int i = 0;i<arqcNctArray.length;i++){
				if(i ==0)
					arqcNct += cardNumStrNct+ "|";
				else if(i ==2)
					arqcNct += nameCharStrNct+ "|";
				else if(i ==3)
					arqcNct += foreignCharStrNct+ "|";
				else if (i==5)
					arqcNct+=trackDataStrNct+"|";
				else{
					if(i==arqcNctArray.length-1)
						arqcNct+=arqcNctArray[i];
					else
						arqcNct+=arqcNctArray[i]+"|";
				}
			}
			return "0000|\u8bfb\u6570\u636e\u6210\u529f|"+arqcNct;
		}else{
			return "0004|\u7c7b\u578b\u53c2\u6570\u9519\u8bef";
		}
	}

	/**
	 * Notifies the listener with code 3 at once on the calling thread; a running loop stops at its
	 * next flag check.
	 */
	public void CancelOperation(){
		isStop = false;
		onPbocReadInfoListener.onPbocReadInfoListener(3,"","\u64cd\u4f5c\u53d6\u6d88");
	}

	private class PbocArqcAsyncTask extends AsyncTask<Integer,Object,String> {
		@Override
		protected String doInBackground(Integer... objects) {
			String arqc = "";
			switch (objects[0]){
				case 1:
					long startTime = SystemClock.elapsedRealtime();
					String retCode = BasicOper.dc_card_status().substring(0,4);
					while (SystemClock.elapsedRealtime() - startTime <= objects[2] * 1000) {
						if (retCode.equals("0000"))
							break;
						if(!isStop)
							break;
						SystemClock.sleep(100);
						retCode = BasicOper.dc_card_status().substring(0,4);
					}
					// Cancel is checked before the card result, so a cancelled read reports "0003"
					// rather than "0002".
					if(!isStop){
						return "0003";
					}
					if(!retCode.equals("0000")){
						return "0002";
					}
					String tranData = String.valueOf(objects[1]);
					int len = tranData.length();
					if(len<12){
						for(int i = 0;i<12-len;i++){
							tranData="0"+tranData;
						}
					}
					SimpleDateFormat sdformat = new SimpleDateFormat("yyyyMMdd HHmmss");
					String time = sdformat.format(new Date());
					String times[] = time.split(" ");
					String TxData = "P012"+tranData+"Q012000000000000R003156S008"+times[0]+"T00296U006"+times[1]+"V0250000000000000000000000000";
					arqc = BasicOper.dc_GetArqc(objects[0],TxData,"");
					// Checked again after the driver call so that a cancel during it discards the
					// reply.
					if(!isStop){
						return "0003";
					}

					if(arqc.equals(""))
						return "0001";
					break;
				case 2:
					long startTimeNct = SystemClock.elapsedRealtime();
					String retNct = BasicOper.dc_card_exist();
					Log.i("retNct",retNct);
					while(SystemClock.elapsedRealtime() - startTimeNct <= objects[2] * 1000){
						if(retNct.equals("0000|1010"))
							break;
						if(!isStop)
							break;
						SystemClock.sleep(100);
						retNct = BasicOper.dc_card_exist();
					}

					if(!isStop){
						return "0003";
					}

					if(!retNct.equals("0000|1010")){
						return "0002";
					}

					String tranDatanCt = String.valueOf(objects[1]);
					int tranDataLen = tranDatanCt.length();
					if(tranDataLen<12){
						for(int i = 0;i<12-tranDataLen;i++){
							tranDatanCt="0"+tranDatanCt;
						}
					}
					SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd HHmmss");
					String timeNct = df.format(new Date());
					String[] timeNcts = timeNct.split(" ");

					String TxDataNct = "P012" + tranDatanCt + "Q012000000000000R003156S008" + timeNcts[0] + "T00296U006" + timeNcts[1] + "V0250000000000000000000000000";
					arqc = BasicOper.dc_GetArqc(objects[0], TxDataNct, "");

					if(!isStop){
						return "0003";
					}

					if(arqc.equals(""))
						return "0001";
					break;
			}	
			// A model other than 1 or 2 skips both cases and returns the empty string.
			return arqc;
		}

		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			// Maps each marker to listener codes 1, 2 and 3; any other string, including an empty
			// one, is passed on as success with code 0.
			if(s.equals("0001")){
				onPbocReadInfoListener.onPbocReadInfoListener(1,"","\u8bfb\u6570\u636e\u9519\u8bef");
			}else if(s.equals("0002")){
				onPbocReadInfoListener.onPbocReadInfoListener(2,"","\u64cd\u4f5c\u8d85\u65f6");
			}else if(s.equals("0003")){
				onPbocReadInfoListener.onPbocReadInfoListener(3,"","\u64cd\u4f5c\u53d6\u6d88");
			}
			else {
				onPbocReadInfoListener.onPbocReadInfoListener(0,s,"\u8bfb\u6570\u636e\u6210\u529f");
			}

			// Clearing the field lets the next ReadPbocInfoAsyn start a new task.
			pbocArqcAsyncTask = null;
		}
	}
}
