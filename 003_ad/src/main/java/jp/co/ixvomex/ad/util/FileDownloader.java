/*
 * Fetches one URL on a background thread with Apache HttpClient and reports the result through
 * reflective callbacks. A caller sets the public fields, then calls startDownloadWithUrl or
 * postAndDownloadWithUrl, which store the URL and context object and start a thread on run().
 * run() makes one request or, with forceSplitSize and saveFile set, keeps requesting byte ranges
 * that continue from the saved file's length. requestAndDownload writes the body to saveFile,
 * decodes it with encode, or collects the bytes, then passes the result to callbackAction;
 * failures go to errorEvent, which restarts the thread while retryCount lasts before calling
 * callbackErrorAction.
 */
package jp.co.ixvomex.ad.util;

import android.util.Base64;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;

import javax.crypto.SecretKey;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class FileDownloader implements Runnable {
	
	/**
	 * Charset for turning the body into a String when saveFile is null; if this is null too, the
	 * raw bytes are delivered instead.
	 */
	public String encode ="UTF-8";
	String mUrl;
	/**
	 * The caller's context object, handed back unchanged as the second argument to both callbacks.
	 */
	Object mContents;	
	public Object callbackTarget;
	/**
	 * Invoked reflectively as (result, mContents), where result is the saveFile path, the decoded
	 * String or a byte array, in that order of precedence.
	 */
	public Method callbackAction;
	/**
	 * Invoked as (String message, mContents) only after retryCount has reached zero.
	 */
	public Method callbackErrorAction;
	public String basicAuthUser;
	public String basicAuthPasswd;
	public String contentLength;
	public boolean collectContentLegnth;
	/**
	 * Shared by every instance: when collectContentLegnth is set, each successful response stores
	 * its Content-Length, which may be null, under saveFile.
	 */
	public static MyListItem contentLengthMap = new MyListItem();
	public boolean shortTimeout;
	boolean post;
	private ArrayList<NameValuePair> mPostParams;
	/**
	 * Volatile so the worker thread sees a cancelDownload made on another thread; it is checked
	 * before the request, after it and around every buffer read.
	 */
	volatile boolean cancel;
	/**
	 * Opens saveFile in append mode and, when the split loop gives no range, asks only for the
	 * bytes after the file's current length.
	 */
	public boolean continueDownload;
	private static int enableDownloadWait;
	//同時ダウンロード時に少し待つ
	public boolean waitSplitDownload;
	/**
	 * Chunk size in bytes for split downloads; it applies only when saveFile is set. Each chunk is
	 * appended only if continueDownload is also set, because the file is opened with that flag.
	 */
	public int forceSplitSize;
	/**
	 * Byte count of the current response after any gzip decoding; it restarts at 0 with each
	 * request, so in split mode it covers one chunk.
	 */
	public long downloadedLength;
	public boolean crypt;
	public boolean isNotify;
	public String downloadingNotifyKey;
	boolean inThread;
	
	/**
	 * Count of non-split downloads in flight: raised when a thread is started and lowered in run's
	 * finally block.
	 */
	public static int countDownloading;
	
	public String saveFile;
	public static SecretKey cryptKey ;
	public static final String CRYPT_ALGORITHM = "AES";
	public static final String CRYPT_ALGORITHM_PROVIDER_PADDING = "AES";
	int debugWait = 0;
	/**
	 * Returns at once; the request runs on a new thread. The counter condition matches run(), so
	 * each increment here is paired with exactly one decrement.
	 */
	public void startDownloadWithUrl(String sUrl, Object aContents) {
		
		if (forceSplitSize<=0||saveFile==null){
			countDownloading++;
		}
		
		mUrl=sUrl;
		mContents=aContents;
		cancel=false;
		Thread t = new Thread(this);
		t.start();
	}
	
	/**
	 * Builds an HTTP Range value: locate 1000 with size 500 gives "bytes=1000-1499" (the end is
	 * inclusive), while size 0 or less gives the open range "bytes=1000-".
	 */
	private String createRangeContinue(long locate, long size) {
		if (size>0){
			return String.format("bytes=%d-%d", locate,locate+size-1);
		}else{
			return String.format("bytes=%d-", locate);
		}
	}
	
	@Override
	public void run() {
		inThread=true;
		try{
			long locate;
			if (forceSplitSize<=0||saveFile==null){
				try{
					requestAndDownload(null);
				}finally{
						countDownloading--;
				}
			}else{
				boolean ret;
				//分割ダウンロード：保存済みサイズの続きから順に取得
				boolean first = true;
				// Each pass reads the file length again, so the next range starts right after the
				// bytes already written. For example, forceSplitSize 1000 with a 2500-byte file
				// asks for bytes=2500-3499. The loop ends on cancel or when requestAndDownload
				// returns false, as on the 416 after the last chunk or on any error.
				while((!cancel)){
					File f = new File(saveFile);
					locate = f.length();
					
					if (locate<0){
						locate=0;
					}
					
					String range;
					
					// Sleeps 2 seconds between chunks, never before the first one, and only when
					// waitSplitDownload is set and enableDownloadWait is positive.
					if (locate>0 && waitSplitDownload&& enableDownloadWait>0 && !first){
						synchronized(this){
							try {
								Log.d("download","start wait track");
								long t=2000;
								Thread.sleep(t);
								Log.d("download","end wait track");
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
					range = createRangeContinue(locate,forceSplitSize);
					
					ret = requestAndDownload(range);
					if (!ret){
						break;
					}
					first=false;
				}
			}
		}finally{
			inThread=false;
		}
	}
	
	/**
	 * Returns true only when a 200, 201 or 206 body was read to the end without cancel. It returns
	 * false on cancel, on 416, on any other status and on exceptions, and run's split loop stops
	 * on false.
	 */
	private boolean requestAndDownload(String headerRenage) {
		HttpUriRequest request = null;
		try {
			int statuscode = -1;
			Log.d("DEBUG", String.format("download thread start %s -> %s,%s", mUrl,saveFile,basicAuthUser));
			// The same value is used as both the connect timeout and the socket read timeout: 30 s
			// normally, 15 s with shortTimeout.
			int connection_Timeout = CONNECTION_TIMEOUT_LONG;
			if (shortTimeout){
				connection_Timeout = CONNECTION_TIMEOUT_SHORT;
			}
			
			HttpParams my_httpParams;
		    my_httpParams = new BasicHttpParams();
		    HttpConnectionParams.setConnectionTimeout(my_httpParams, connection_Timeout);
		    HttpConnectionParams.setSoTimeout(my_httpParams, connection_Timeout);
		    
	    	DefaultHttpClient client = new DefaultHttpClient(my_httpParams);
	    	
	        if (!post){
	        	HttpGet httpGet = new HttpGet(mUrl);
	        	request = httpGet;
	        }else{

	        	HttpPost httpPost = new HttpPost(mUrl);
	        	
	        		try {
						httpPost.setEntity(new UrlEncodedFormEntity(mPostParams));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
	        	request = httpPost;
	        	
	        }
	        if (basicAuthUser!=null){
	        	request.setHeader("Authorization", getBasicAuthString());
	        }
	        // A range from the split loop wins. Otherwise continueDownload resumes from the file
	        // length with an open range, and a missing or empty file sends no range, so the whole
	        // body is fetched.
	        if (headerRenage!=null){
	        	request.setHeader("range",headerRenage);
	        }else{
	        	if (continueDownload){
	        		File f = new File(saveFile);
	        		long locate = f.length();
	        		if (locate>0){
		        		request.setHeader("range",createRangeContinue(locate,-1));
	        		}
	        	}
	        }
	        // Because gzip is requested here, the body is unwrapped below whenever the entity
	        // reports gzip Content-Encoding.
	        request.setHeader("Accept-Encoding", "gzip");
			String retStr="";
	        try{
	        	if (cancel){
	        		return false;
	        	}
	        	
	        	HttpResponse response = client.execute(request);
	        	statuscode = response.getStatusLine().getStatusCode();
	        	if (cancel){
	        		return false;
	        	}

	        	// A range that starts at or past the end of the resource gets 416. That counts as
	        	// completion, so the saveFile path is reported and false stops the split loop.
	        	if (statuscode == 416){
	        		//要求範囲がファイル末尾を超えた：取得済みとして完了を通知
	        		notifyFinished(saveFile);
	        		return false;
	        	}
	        	if (statuscode==200 ||statuscode==201 || statuscode==206 ){
	        		//OK
	        		Log.d("DEBUG","download OK");
	        		//チャンク転送ではContent-Lengthヘッダが無い：null
	        		Header lengthHeader = response.getFirstHeader("Content-Length");
	        		contentLength = lengthHeader != null ? lengthHeader.getValue() : null;
	        		if(collectContentLegnth){
	        			contentLengthMap.put(saveFile, contentLength);
	        		}
	        		HttpEntity entity = response.getEntity();
	   
	        		InputStream result = entity.getContent();//リスポンスBodyはInputStreamの中にある
	        		Header encodingHeader = entity.getContentEncoding();
	        		if (encodingHeader != null && "gzip".equalsIgnoreCase(encodingHeader.getValue())){
	        			result = new GZIPInputStream(result);//Accept-Encoding: gzip で圧縮された応答を展開
	        		}
	        		if (saveFile!=null){
	        			BufferedInputStream bis;
	        			byte[] buf = new byte[1024];
    	        		OutputStream os;
    	        		int len =0;
    	        		int total=0;

	        			// In append mode an existing file is extended rather than truncated, which
	        			// is what lets range responses build up one file.
	        			FileOutputStream fos = new FileOutputStream(saveFile, continueDownload);
	        			os = new BufferedOutputStream(fos);
	        			bis = new BufferedInputStream(result);
	        			try{
	        			
        				do{
        					len = bis.read(buf);
        					if (cancel){
        						return false;
        					}
        					if (len>0){
        						total+=len;
        						this.downloadedLength=total;
        						os.write(buf,0, len);
        						os.flush();
        					}
        		        	if (cancel){
        		        		return false;
        		        	}
        		        	// debugWait pauses for that many milliseconds after every buffer, with
        		        	// a cancel check after each pause.
        		        	if (debugWait>0){
        		        		synchronized(this){
        		        			try {
        							wait(debugWait);
        		        			} catch (InterruptedException e) {
        		        				e.printStackTrace();
        		        			}
        		        		}
        		        		if (cancel){
        			        		return false;
        			        	}
        		        	}
        					
        				}while(len>0);
	        			}finally{
	        				os.close();
	        			}
	        			if (cancel){
	        				return false;
	        			}
						// In split mode a chunk returns true without notifying, so the loop
						// requests the next range; completion is reported only through the 416
						// path.
						if(forceSplitSize<=0){
							notifyFinished(saveFile);
		        		}
        			}else if(encode!=null){
        				BufferedInputStream bis;
        				Reader reader;
        				bis = new BufferedInputStream(result);
        				
        				reader = new InputStreamReader(bis, encode);
        				
        				char[] buf = new char[4096];
        				int len =0;
        				StringBuffer sb = new StringBuffer();
        				do{
        					len = reader.read(buf);
        					if (cancel){
        		        		return false;
        		        	}
        					if (len>0){
        						sb.append(buf,0, len);
        					}
        					Log.d("download", String.format("size..%d",sb.length()));
        		        	if (cancel){
        		        		return false;
        		        	}
        				}while(len>0);
        				retStr=sb.toString();
						if (cancel){
							return false;
						}
	        			notifyFinished(retStr);
	        		}else{
	        			//バイト列返す
	        			BufferedInputStream bis;
	        			bis = new BufferedInputStream(result);
	        			
	        			
	        			byte[] buf = new byte[1024];
	        			int len =0;

	        			int total=0;
	        			ByteArrayOutputStream os = new ByteArrayOutputStream();
	        			do{
	        				len = bis.read(buf);
            				if (cancel){
            					return false;
            				}
            				if (len>0){
            					total+=len;
            					this.downloadedLength=total;
            					os.write(buf,0, len);
            				}
            				
            				if (cancel){
            					return false;
            				}
	        			}while(len>0);
	        			byte[] receive = os.toByteArray();
	        			os.close();
	        			if (cancel){
	        				return false;
	        			}
	        			notifyFinished(receive);
	        		}
	        	}else {
	        		// Any other status goes to errorEvent with its code, which may retry the whole
	        		// request on a new thread.
	        		errorEvent(statuscode, null);
	        		return false;
	        	}
	        } catch (ClientProtocolException e) {
	        	e.printStackTrace();
	        	errorEvent(0, e);
	        	return false;
	        } catch (IOException e) {
	        	Log.d("Downloader error",String.format("%s %s",mUrl,String.valueOf(mContents)));
	        	if (saveFile!=null){
	        		Log.d("Downloader save",saveFile);
	        	}
	        	e.printStackTrace();
	        	
	        	errorEvent(0, e);
	        	return false;
	        }
	        
	        Log.d("DEBUG download thread end",String.format("sts=%d length=%d",statuscode,retStr.length()));
	        return true;
		}finally{
			// Runs on every exit, including the early cancel returns, so the connection is always
			// aborted. When crypt is set, enableDownloadWait is lowered once per request.
			if (request!=null){
				request.abort();
			}
			if (crypt){
				enableDownloadWait--;
			}
		}
	}
	
	public static final int CONNECTION_TIMEOUT_LONG = 30 * 1000;
	public static final int CONNECTION_TIMEOUT_SHORT = 15 * 1000;
	public static final String HTTP_STATUS_ERROR_MESSAGE = "レスポンスコードエラー %d";
	
	public int retryCount;
	
	/**
	 * Retrying restarts this same object on a new thread with the same URL, method and POST
	 * parameters, so retryCount 2 allows up to three attempts. Status 0 means an exception, and
	 * its message is reported; otherwise the status is formatted into the message.
	 */
	private void errorEvent(int statuscode, Exception e) {
		// A cancelled download neither retries nor reports an error.
		if (cancel){
			return;
		}
		String errMessage;
		if (retryCount>0){
			
    		retryCount--;
    		if (forceSplitSize<=0||saveFile==null){
    			countDownloading++;
    		}
    		Thread t = new Thread(this);
    		t.start();
    		return;
    	}else{
    		if (statuscode!=0){
    			errMessage =String.format(HTTP_STATUS_ERROR_MESSAGE, statuscode);
    		}else{
    			errMessage = e.getLocalizedMessage();
    		}
    	}
		// Reads the target once, so a cancelDownload that clears it after this point cannot turn
		// the null check below stale.
		Object target = callbackTarget;
		if(callbackErrorAction!=null && target!=null){
			try {
				if (mContents==null){
					Log.d("downloader", "mContents==null");
				}
				callbackErrorAction.invoke(target, errMessage, mContents);
			} catch (IllegalArgumentException e1) {
				e1.printStackTrace();
			} catch (IllegalAccessException e1) {
				e1.printStackTrace();
			} catch (InvocationTargetException e1) {
				e1.printStackTrace();
			}
    	}
	}
	/**
	 * Builds the header value "BASIC " plus the Base64 of "user:passwd" in UTF-8, with no line
	 * wrapping; it returns null only if UTF-8 is rejected.
	 */
	private String getBasicAuthString() {
		String credentials = String.format("%s:%s", basicAuthUser,basicAuthPasswd);
		String ret;
		try {
			ret = Base64.encodeToString(credentials.getBytes("UTF-8"), Base64.NO_WRAP);
			return "BASIC "+ret;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * Decodes %XX escapes and '+' as a space, treating bytes as ISO-8859-1; a malformed escape
	 * leaves the value unchanged rather than failing.
	 */
	private static String decodeQueryValue(String value) {
		try {
			return URLDecoder.decode(value, "ISO-8859-1");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return value;
		} catch (IllegalArgumentException e) {
			return value;
		}
	}
	// Reads the callback once, so that a cancelDownload on another thread cannot clear it between
	// the check and the call.
	private void notifyFinished(Object result) {
		Method action = callbackAction;
		if(action==null){
			return;
		}
		try {
			action.invoke(callbackTarget, result, mContents);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}
	/**
	 * After this, a finished download is no longer delivered because callbackAction is null, and
	 * errorEvent returns early on the flag.
	 */
	public void cancelDownload() {
		cancel = true;
		callbackTarget=null;
		callbackAction=null;
	}
	public boolean isUsing() {
		return inThread;
	}
	/**
	 * Non-empty postParams win. Only otherwise does the URL's query become the form body:
	 * "p?a=1&b=c%2Bd&flag" posts to "p" with a=1, b="c+d" and flag="".
	 */
	public void postAndDownloadWithUrl(String Url, String aContents,
			MyListItem postParams) {
		
		String url=Url;;
		
		mPostParams = new ArrayList<NameValuePair>();
		String value;
		if (postParams!=null && postParams.size()>0){

			for( String key : postParams.keySet()){
				value = postParams.get(key);
				mPostParams.add(new BasicNameValuePair(key, value));
			}
		}else{
			//URLのクエリ部分をPOSTパラメータに変換
			String[] sets = Url.split("\\?");
			if (sets.length>1){
				url = sets[0];
				String[] keyValues = sets[1].split("&");
				for(String str : keyValues){
					// The limit of 2 keeps any further '=' inside the value.
					String[] keyValue = str.split("=", 2);
					mPostParams.add(new BasicNameValuePair(decodeQueryValue(keyValue[0]), keyValue.length>1 ? decodeQueryValue(keyValue[1]) : ""));
				}
			}
		}
		if (forceSplitSize<=0||saveFile==null){
			countDownloading++;
		}
		mUrl=url;
		mContents=aContents;
		cancel=false;
		post=true;
		Thread t = new Thread(this);
		t.start();
	}
}
