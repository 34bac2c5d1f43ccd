/*
 * Reads a raw resource into a JSONObject, and can map the jsonString field onto a class with Gson.
 */
package com.zalrera.yp.utils;

import android.content.res.Resources;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.io.Writer;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONResourceReader {

   // Debugging
   public static final boolean DEBUG_THIS = false;
   public static final boolean DEBUG_METHOD_CALLS = false;
   public static final String CLASS_NAME = JSONResourceReader.class.getName();

   private String jsonString;

   /**
    * Lines are joined without separators, which JSON tolerates between tokens. A parse failure,
    * including content that is not a JSON object such as a top-level array, yields null. A read
    * error mid-stream leaves only the text read so far to be parsed.
    */
   public static JSONObject getJSONFromRawResource(Resources resources, int resource) {
      InputStream inputStream = resources.openRawResource(resource);
      Writer writer = new StringWriter();

      try {
         BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
         String line = reader.readLine();
         while (line != null) {
            writer.write(line);
            line = reader.readLine();
         }
      } catch (Exception e) {
      } finally {
         try {
            // Closed in finally so the resource stream is released even when reading fails.
            inputStream.close();
         } catch (Exception e) {
         }
      }

      JSONObject jsonObject = null;
      try {
         jsonObject = new JSONObject(writer.toString());
      } catch (JSONException e) {
      }

      return jsonObject;
   }

   public <T> T constructUsingGson(Class<T> className) {
      Gson gson = new GsonBuilder().create();
      return gson.fromJson(jsonString, className);
   }

}
