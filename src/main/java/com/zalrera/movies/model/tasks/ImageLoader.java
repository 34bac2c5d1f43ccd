/*
 * Downloads an image in the background. params[0] is the image URL and params[1] the directory to
 * save into, under the name Utils.getFileName gives for the URL. It returns the saved file's path,
 * or null when the URL is malformed or an IOException occurs.
 */
package com.zalrera.movies.model.tasks;

import android.os.AsyncTask;
import android.util.Log;

import com.zalrera.movies.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class ImageLoader extends AsyncTask <String,Integer, String>{
	
	

	@Override
	protected String doInBackground(String ... params) {

		String pathToSave = params[1];
			
		URL url;
		try {
			url = new URL(params[0]);
			
		} catch (MalformedURLException e1) {
			
			e1.printStackTrace();
			
			return null;
			
		}

		
		File imageFile = new File(pathToSave, Utils.getFileName(params[0])); 
	    

        HttpURLConnection conn = null;
        InputStream is = null;
        FileOutputStream out = null;
        String fullPathTofile = null;
		try {
			
			conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			conn.connect();
			
			
			is = conn.getInputStream();
			int length = 0;
			int read = 0;
            out = new FileOutputStream(imageFile);
            byte bytes[] = new byte[2048];
        
	 		// Copies in 2048-byte chunks until read returns -1 at end of stream.
	 		while((read = is.read(bytes)) > 0){
	 			
	 			out.write(bytes, 0, read);
                length++;
                
	 		}
			
	 		out.close();
	 		is.close();
			conn.disconnect();

			// Set only after the full copy, so any failure above leaves the result null.
			fullPathTofile = pathToSave + "/" + Utils.getFileName(params[0]);
			
			Log.d("FileLoderService", "[doInBackground] file loaded= " + fullPathTofile);
		
		} catch (IOException e) {
			
			e.printStackTrace();
			
		}
		
		
		// Runs on every path, so streams left open by an IOException are closed.
		Utils.closeQuietly(out);
		Utils.closeQuietly(is);
		if (conn != null) {
			conn.disconnect();
		}

	    return fullPathTofile;
	}
   
}
