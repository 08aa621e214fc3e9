/*
 * Sends traffic to the circle service over a shared async HTTP client: protobuf frames are posted
 * as raw bytes to the base URL, and files go as multipart uploads to the file service. Uploads
 * carry a signature made by sign, which adds a random nonce and the current time to the request
 * and hashes them together with signKey.
 */
package com.solvinia.circle.net;

import android.content.Context;

import com.solvinia.android.util.AppContextHolder;
import com.solvinia.android.util.CryptoUtil;
import com.solvinia.android.util.Logger;
import com.solvinia.oa.common.http.BaseHttpApi;
import com.huhoochat.R;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import solvinia.protobuf.Frame.PBFrame;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;

import org.apache.http.entity.ByteArrayEntity;

public class CircleHttp extends BaseHttpApi {

	public static String signKey = "YOUR_SIGN_KEY";

	private static final SecureRandom NONCE_RANDOM = new SecureRandom();

	/**
	 * Read from app resources when the class is loaded, so AppContextHolder must already hold a
	 * context by then. The URLs below are built from these values once; changing baseUrl or
	 * fileServiceUrl later does not change them.
	 */
	public static String baseUrl = AppContextHolder.getContext().getString(R.string.circle_base_url);
		
	public static String checkUrl = baseUrl + "check/";

	public static String fileServiceUrl = AppContextHolder.getContext().getString(R.string.circle_file_service_url);
	
	public static String uploadUrl = fileServiceUrl + "upload/";

	public static String downloadUrl = fileServiceUrl + "download/";

	public static void checkService(AsyncHttpResponseHandler handler) {
		httpClient.get(checkUrl, handler);
	}

	public static void sendFrame(PBFrame frame, Context context, AsyncHttpResponseHandler handler) {
		Logger.debug("protobuf", frame.toString());
		ByteArrayEntity entity = new ByteArrayEntity(frame.toByteArray());
		// The whole serialized frame is the request body, sent as application/octet-stream.
		httpClient.post(context, baseUrl, entity, "application/octet-stream", handler);
	}

	/**
	 * 上传文件
	 * 
	 * @param file
	 *            待上传文件
	 * @param userId
	 * @param context
	 * @param handler
	 * @throws NoSuchAlgorithmException
	 * @throws UnsupportedEncodingException
	 * @throws FileNotFoundException
	 */
	public static void uploadFile(File file, long userId, Context context, AsyncHttpResponseHandler handler)
			throws NoSuchAlgorithmException, UnsupportedEncodingException, FileNotFoundException {
		RequestParams params = new RequestParams();

		String fileName = file.getName();

		// sign puts the nonce and timestamp into params itself, so they are sent along with the
		// signature. The signature covers only the nonce, timestamp and signKey, not the other
		// fields added below.
		String sign = sign(params).toLowerCase();
		params.put("signature", sign);

		params.put("sender_passport_id", userId);
		params.put("type", 1);
		params.put("belong_app", 1);
		params.put("original_name", fileName);
		params.put("md5", CryptoUtil.fileMd5(file));

		// 添加文件
		params.put("uploadfile", file);

		post(context, uploadUrl, params, handler);
	}

	private static String sign(RequestParams params) throws NoSuchAlgorithmException,
			UnsupportedEncodingException {
		long currentTime = System.currentTimeMillis();

		// nextInt with Integer.MAX_VALUE as the bound gives a value from 0 up to one less than
		// Integer.MAX_VALUE, so the nonce is never negative.
		int nonce = NONCE_RANDOM.nextInt(Integer.MAX_VALUE);
		params.put("nonce", nonce);
		params.put("timestamp", currentTime);

		ArrayList<String> arrParams = new ArrayList<String>();
		arrParams.add(String.valueOf(nonce));
		arrParams.add(String.valueOf(currentTime));
		arrParams.add(CircleHttp.signKey);

		// Sorting is by string order, not numeric order: a nonce "9" and a time "123" sort as
		// "123", "9". Where signKey falls depends on its text. The sorted strings are joined with
		// no separator before hashing.
		Collections.sort(arrParams);

		StringBuilder sbParams = new StringBuilder();
		for (String str : arrParams) {
			sbParams.append(str);
		}

		// 签名
		return CryptoUtil.sha1(sbParams.toString());
	}
}
