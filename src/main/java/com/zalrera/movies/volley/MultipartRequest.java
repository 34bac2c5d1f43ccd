package com.zalrera.movies.volley;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;

import utilities.log.Dlog;

/**
 * POSTs the file as a multipart body and delivers the response body as a string. The part is
 * always named "image" and sent as "user_image.jpg" with type image/jpeg, whatever the local
 * file's name.
 */
public class MultipartRequest extends Request<String> {

	private static final String IMAGE = "image";
	private static final String USER_IMAGE = "user_image.jpg";
	private static final String IMAGE_JPEG = "image/jpeg";

	private final Response.Listener<String> mListener;
	private final HttpEntity mEntity;

	public MultipartRequest(String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener, File file) {
		super(Method.POST, url, errorListener);
		mListener = listener;
		MultipartEntityBuilder builder = MultipartEntityBuilder.create();
		builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
		builder.addPart(IMAGE, new FileBody(file, ContentType.create(IMAGE_JPEG), USER_IMAGE));
		mEntity = builder.build();
	}

	@Override
	public String getBodyContentType() {
		// multipart/form-data with the boundary of this body
		return mEntity.getContentType().getValue();
	}

	/**
	 * Reads the whole file into memory. A file that cannot be read fails the request.
	 */
	@Override
	public byte[] getBody() throws AuthFailureError {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			mEntity.writeTo(bos);
		} catch (IOException e) {
			Dlog.d("MultipartRequest.getBody()", "IOException writing the multipart body: " + e.getMessage());
			throw new AuthFailureError("Could not write the multipart body", e);
		}
		return bos.toByteArray();
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		String parsed;
		try {
			parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
		} catch (UnsupportedEncodingException e) {
			parsed = new String(response.data);
		}
		return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(String response) {
		mListener.onResponse(response);
	}

}
