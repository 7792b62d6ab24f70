/*
 * Turns an input stream into a file under external storage, a decoded string, or a Bitmap.
 * write2SDFromInput routes by file name. Text files are decoded by getTextValue, which guesses the
 * charset from the leading bytes, and are then written by saveFileByText. Other files are copied
 * byte for byte by saveFileByStream. Each save method creates the folder, replaces any existing
 * file, and returns 1 on success or 0 on an I/O failure.
 */
package com.melrovo.Util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class FileUtil {
	private String SDPATH = Environment.getExternalStorageDirectory()+"/";

	// 文件写入SD卡
	public int write2SDFromInput(Context context,String path, String fileName,
			 InputStream input) {
		int res = 0;
		// This is a substring match, so "a.txt.bak" also takes the text path, while "A.TXT" does
		// not.
		if(fileName.contains(".txt"))
		{
			String textVal=getTextValue(input);
			res=saveFileByText(path,fileName,textVal);
		}
		else
			res = saveFileByStream(path, fileName, input);
		return res;
	}
	
	//返回流中的文本
	public String getTextValue(InputStream input)
	{
		BufferedReader bReader=null;
		StringBuffer sb=new StringBuffer();
		String line="";
        try{
        	BufferedInputStream bis=new BufferedInputStream(input);
        	// mark(4) lets reset() rewind after the peek, so the sniffed bytes are still decoded.
        	// On an empty stream, read returns -1 and the array stays zero, so the GBK branch is
        	// taken and an empty string comes back.
        	bis.mark(4);
        	byte[] first3bytes=new byte[3];
        	bis.read(first3bytes);//找到文档的前三个字节并自动判断文档类型。
        	bis.reset();
        	// Java bytes are signed, so -17,-69,-65 is 0xEF 0xBB 0xBF, the UTF-8 byte order mark.
        	// The next two checks match the UTF-16 marks FF FE and FE FF.
        	if(first3bytes[0]==-17&&first3bytes[1]==-69&&first3bytes[2]==-65)
        	{
        		bReader = new BufferedReader(new InputStreamReader(bis,"utf-8"));
        	}
        	else if(first3bytes[0]==-1&&first3bytes[1]==-2)
        	{
        		bReader = new BufferedReader(new InputStreamReader(bis, "unicode"));
        	}
        	else if(first3bytes[0]==-2&&first3bytes[1]==-1)
        	{
        		bReader = new BufferedReader(new InputStreamReader(bis, "utf-16be"));
        	}
        	else if(first3bytes[0]==-1&&first3bytes[1]==-1)
        	{
        		bReader = new BufferedReader(new InputStreamReader(bis, "utf-16le"));
        	}
        	else
        	{
        		bReader = new BufferedReader(new InputStreamReader(bis, "GBK"));
        	}
            line = bReader.readLine();

            while (line != null) {
                // readLine strips \r\n, \r or \n, so every line in the result, including the last,
                // ends with a single \n.
                sb.append(line + "\n");
                line = bReader.readLine();
            }
            Log.i("11", "sb:"+sb);
            // Closing the reader also closes bis and the caller's stream. The close in finally is
            // a no-op on a closed reader. After an IOException, the text read so far is still
            // returned.
            bReader.close();
          
        }
         catch (IOException e) {
        	 e.printStackTrace();
         } 
         finally
         {
        	 if(bReader!=null)
        	 {
        		try {
					bReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
        	 }
        	 
         }
        return sb.toString();
	}
	
	//输入流转换成bitmap
	public Bitmap convertToBitmap(InputStream input)
	{
		// Buffers the whole stream in memory and then decodes it. The result is null if the bytes
		// are not a decodable image or any exception occurs. The input stream is left open.
		Bitmap bitmap = null;
		ByteArrayOutputStream outstream = null;
		try {
			// 将结果保存至outstream
			outstream = new ByteArrayOutputStream();
			byte writes[] = new byte[1024*8];

			int len = 0;
			while ((len = input.read(writes)) != -1) {
			    outstream.write(writes, 0, len);
			}

			// 将输出流转为Bitmap
			byte[] bu = outstream.toByteArray();
			bitmap = BitmapFactory.decodeByteArray(bu, 0, bu.length);
			
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
        	try {
				if(outstream!=null)
					outstream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
        }
		
		return bitmap;
	}
	
	//将流转换成文件
	public int saveFileByStream(String path, String fileName, InputStream input) {
        int res = 1;
        // Paths are relative to the external storage root, so path "dl" and name "a.pdf" give
        // <root>/dl/a.pdf. If mkdirs fails, the FileOutputStream constructor throws
        // FileNotFoundException and the method returns 0.
        File destDir = new File(Environment.getExternalStorageDirectory(),path);
        if (!destDir.exists()) {
            // mkdirs creates the missing parent folders too.
            destDir.mkdirs();
        }
        File destFile = new File(destDir, fileName);
        // The old file is deleted first, so the new content fully replaces it.
        if (destFile.exists()) {
            destFile.delete();
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(destFile);
            byte[] buff = new byte[1024];
            int temp = 0;
            while ((temp = input.read(buff)) != -1) {
                fos.write(buff, 0, temp);
            }
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            res = 0;
        } catch (IOException e) {
            e.printStackTrace();
            res = 0;
        } finally {
            try {
                // This method closes input itself, so the caller's stream, such as an HTTP body,
                // is released on both success and failure.
                input.close();
                if (fos != null)
                    fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return res;
    }
	
	//将文本保存成文件
    public int saveFileByText(String path, String fileName,String text) {
        int res = 1;
        File destDir = new File(Environment.getExternalStorageDirectory(),path);
        if (!destDir.exists()) {
            destDir.mkdirs();
        }
        File destFile = new File(destDir, fileName);
        if (destFile.exists()) {
            destFile.delete();
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(destFile);
            // getBytes uses the platform default charset, which is UTF-8 on Android. Text decoded
            // from GBK or UTF-16 is therefore stored re-encoded.
            fos.write(text.getBytes());
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            res = 0;
        } catch (IOException e) {
            e.printStackTrace();
            res = 0;
        } finally {
            try {
                if(fos!=null)
                {
                	fos.close();
                    fos = null;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return res;
    }
	
	//将Bitmap存成图片
    public int saveFileByBitmap(String path, String fileName,Bitmap bmp) {
    	int res = 1;
        File destDir = new File(Environment.getExternalStorageDirectory(),path);
        if (!destDir.exists()) {
            destDir.mkdirs();
        }
        File destFile = new File(destDir, fileName);
        if (destFile.exists()) {
            destFile.delete();
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(destFile);
            // Encodes as JPEG at quality 100, whatever extension fileName has.
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            res = 0;
        } catch (IOException e) {
            e.printStackTrace();
            res = 0;
        } finally {
            try {
                if(fos!=null)
                {
                	fos.close();
                    fos = null;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return res;
    }
	
}
