/*
 * Builds signed attendance requests over two transports: form-parameter HTTP calls sent through
 * the inherited get and post, and protobuf commands sent through RequestSender. Every request
 * method first makes a signature. It formats SIGN_FORMAT with the API key, cid, a random UUID
 * nonce, the current Unix time in seconds, wid and the secret, then upper-cases the MD5 of that
 * string. signRequest and signParams write the result into HTTP parameters, and applySignature
 * fills a protobuf Signature builder that the caller has already given cid and wid. sendCheckIn
 * and sendTypedRecord both go through sendOutplaceRecord, differing in the out-of-place flag and
 * the fields they fill.
 */
package com.solvinia.oa.checkin.api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.solvinia.android.SolviniaApplication;
import com.solvinia.android.util.AppContextHolder;
import com.solvinia.android.util.CryptoUtil;
import com.solvinia.common.config.AppState;
import com.solvinia.common.util.RequestSender;
import com.solvinia.common.util.ToastUtils;
import com.solvinia.oa.common.http.BaseHttpApi;
import com.huhoochat.R;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import solvinia.protobuf.Phpframe.PBPHPFrame.Cmd;
import solvinia.protobuf.oa.kq.PhpKq.Check;
import solvinia.protobuf.oa.kq.PhpKq.PBFetchTeamKqRecordsReq;
import solvinia.protobuf.oa.kq.PhpKq.PBFetchWorkerKqPlacesReq;
import solvinia.protobuf.oa.kq.PhpKq.PBFetchWorkerKqRecordsReq;
import solvinia.protobuf.oa.kq.PhpKq.PBFetchWorkerKqReportsReq;
import solvinia.protobuf.oa.kq.PhpKq.PBSendWorkerKqRecordReq;
import solvinia.protobuf.oa.kq.PhpKq.PBSendWorkerKqReportReq;
import solvinia.protobuf.oa.kq.PhpKq.Signature;

import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.UUID;

/**
 * All members are static, and the only mutable state is deviceType, so calls share nothing beyond
 * that field and the constants.
 */
public class CheckInApi extends BaseHttpApi {
    /**
     * Key passed to AppState.getAppCaseId to fill solvinia_caseid on each HTTP request; the
     * protobuf requests do not send it.
     */
    public static final String CASE_NAME = "考勤";
    // App Credential
    private static final String SIGN_KEY = "sign";
    private static final String API_KEY = "YOUR_API_KEY";
    private static final String API_SECRET = "YOUR_API_SECRET";
    /**
     * Keys follow one another with no separators. For example, cid 7, nonce N, timestamp 100 and
     * wid 9 give api_key=Kcid=7nonce=Nsign_method=MD5timestamp=100version=2wid=9 followed by the
     * secret appended directly, where K is the key.
     */
    private static final String SIGN_FORMAT = "api_key=%scid=%dnonce=%ssign_method=MD5timestamp=%dversion=2wid=%d%s";
    /**
     * Evaluated once when the class initializes, so AppContextHolder must already hold a context
     * the first time any member of this class is touched. The endpoint constants below append
     * their paths to it with no separator added.
     */
    public static final String ROOT_URL = AppContextHolder.getContext().getString(R.string.check_in_root_url);
    public static final String RECORDS_URL = ROOT_URL + "api/records/";
    public static final String PLACES_URL = ROOT_URL + "api/places/";
    public static final String RECORD_URL = ROOT_URL + "api/record/";
    public static final String REPORT_URL = ROOT_URL + "api/report/";
    public static final String REPORTS_URL = ROOT_URL + "api/reports/";


    /**
     * Read at call time by sendOutplaceRecord and sendOutplaceReport, so changing it affects later
     * HTTP sends; the protobuf senders set device type 3 directly and ignore this field.
     */
    public static String deviceType = "3";  // device type sent with HTTP records and reports

    /**
     * App trusted request signing.
     *
     * @param params
     * @param cid
     * @param wid
     */
    @SuppressLint("DefaultLocale")
    public static void signRequest(RequestParams params, long cid, long wid) {
        // A fresh UUID per call gives each signature a distinct nonce even when two requests fall
        // in the same second.
        String nonce = UUID.randomUUID().toString();
        // Integer division truncates to whole seconds, so 1500 ms becomes 1.
        long timestamp = System.currentTimeMillis() / 1000;

        String token = String.format(
                SIGN_FORMAT,
                API_KEY,
                cid,
                nonce,
                timestamp,
                wid,
                API_SECRET
        );
        try {
            // The hash is computed before any put, so if MD5 is unavailable none of the signing
            // fields are added.
            String sign = CryptoUtil.md5(token).toUpperCase();
            params.put("wid", String.valueOf(wid));
            params.put("cid", String.valueOf(cid));
            params.put("nonce", nonce);
            params.put("api_key", API_KEY);
            params.put("timestamp", String.valueOf(timestamp));
            params.put("sign_method", "MD5");
            params.put("version", "1.0");
            // Only the fixed identity fields, nonce and timestamp enter the hash; the request's
            // own business parameters are not covered by the sign.
            params.add(SIGN_KEY, sign);
        } catch (NoSuchAlgorithmException e) {
            // On failure the stack trace is printed and the method returns normally, so the caller
            // goes on to send the request without signing fields.
            e.printStackTrace();
        }
    }

    /**
     * Same signing as signRequest, but written into a plain Map; put replaces any entry with the
     * same key already present.
     */
    @SuppressLint("DefaultLocale")
    public static void signParams(Map<String, String> params, long cid, long wid) {
        String nonce = UUID.randomUUID().toString();
        long timestamp = System.currentTimeMillis() / 1000;

        String token = String.format(
                SIGN_FORMAT,
                API_KEY,
                cid,
                nonce,
                timestamp,
                wid,
                API_SECRET
        );
        try {
            String sign = CryptoUtil.md5(token).toUpperCase();
            params.put("wid", String.valueOf(wid));
            params.put("cid", String.valueOf(cid));
            params.put("nonce", nonce);
            params.put("api_key", API_KEY);
            params.put("timestamp", String.valueOf(timestamp));
            params.put("sign_method", "MD5");
            params.put("version", "1.0");
            params.put(SIGN_KEY, sign);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    /**
     * HTTP reqeust to fetch check-in places.
     *
     * @param context
     * @param resHandler
     * @param cid
     * @param wid
     */
    public static void fetchPlaces(Context context, AsyncHttpResponseHandler resHandler,
                                   long cid, long wid) {
        RequestParams params = new RequestParams();
        params.add("solvinia_caseid", AppState.getAppCaseId(CASE_NAME));
        // Signing runs after the business parameters are set, but the order does not change the
        // sign, since the token ignores them.
        signRequest(params, cid, wid);
        get(context, PLACES_URL, params, resHandler);
    }

    /**
     * HTTP request to fetch check-in records.
     *
     * @param context
     * @param resHandler
     * @param cid
     * @param wid
     * @param olderThan
     * @param rowsOfPage
     */
    public static void fetchRecords(Context context, AsyncHttpResponseHandler resHandler,
                                    long cid, long wid,
                                    String olderThan, String rowsOfPage) {
        RequestParams params = new RequestParams();
        // olderThan and rowsOfPage are forwarded as given; they page backwards through records,
        // rowsOfPage at a time.
        params.add("older_than", olderThan);
        params.add("rowsofpage", rowsOfPage);
        params.add("solvinia_caseid", AppState.getAppCaseId(CASE_NAME));
        signRequest(params, cid, wid);
        get(context, RECORDS_URL, params, resHandler);
    }

    /**
     * HTTP reqeust to fetch out-place reports.
     *
     * @param context
     * @param resHandler
     * @param cid
     * @param wid
     * @param olderThan
     * @param rowsOfPage
     */
    public static void fetchReports(Context context, AsyncHttpResponseHandler resHandler,
                                    long cid, long wid,
                                    String olderThan, String rowsOfPage) {
        RequestParams params = new RequestParams();
        // Same paging parameters as fetchRecords, sent to the reports endpoint instead.
        params.add("older_than", olderThan);
        params.add("rowsofpage", rowsOfPage);
        params.add("solvinia_caseid", AppState.getAppCaseId(CASE_NAME));
        signRequest(params, cid, wid);
        get(context, REPORTS_URL, params, resHandler);
    }


    /**
     * Shared POST builder for both check-in variants; is_outplace_check tells the server which
     * kind of record this is, and fields a caller passes as null are passed to RequestParams.put
     * unchanged.
     */
    private static void sendOutplaceRecord(
            Context context, AsyncHttpResponseHandler resHandler, long cid, long wid,
            String isOutplaceCheck, String rLongitude, String rLatitude,
            String placeId, String type, String remark,
            String attrCategory, String attrImages, String placeName, String lastTimestamp) {
        RequestParams params = new RequestParams();
        params.put("is_outplace_check", isOutplaceCheck);
        params.put("record_longitude", rLongitude);
        params.put("record_latitude", rLatitude);
        params.put("place_id", placeId);
        params.put("place_name", placeName);
        params.put("record_type", type);
        params.put("record_remark", remark);
        params.put("attr_outplace_category", attrCategory);
        params.put("attr_outplace_images", attrImages);
        params.put("last_timestamp", lastTimestamp);
        // Device identity comes from ToastUtils at send time, not from the caller.
        params.put("device_id", ToastUtils.getDeviceId());
        params.put("device_type", deviceType);
        params.add("solvinia_caseid", AppState.getAppCaseId(CASE_NAME));
        signRequest(params, cid, wid);
        post(context, RECORD_URL, params, resHandler);
    }

    /**
     * HTTP request to send out-place report.
     *
     * @param context
     * @param resHandler
     * @param cid
     * @param wid
     * @param rLongitude
     * @param rLatitude
     * @param pname
     * @param remark
     * @param attrCategory
     * @param attrImages
     * @param lastTimestamp
     */
    public static void sendOutplaceReport(
            Context context, AsyncHttpResponseHandler resHandler, long cid, long wid,
            String rLongitude, String rLatitude, String pname, String remark,
            String attrCategory, String attrImages, String lastTimestamp) {
        // Posts to REPORT_URL with the location, place name and out-place attachments, but without
        // the is_outplace_check, place_id and record_type fields that records carry.
        RequestParams params = new RequestParams();

        params.put("record_longitude", rLongitude);
        params.put("record_latitude", rLatitude);
        params.put("place_name", pname);
        params.put("record_remark", remark);
        params.put("attr_outplace_category", attrCategory);
        params.put("attr_outplace_images", attrImages);
        params.put("last_timestamp", lastTimestamp);
        params.put("device_id", ToastUtils.getDeviceId());
        params.put("device_type", deviceType);
        params.add("solvinia_caseid", AppState.getAppCaseId(CASE_NAME));
        signRequest(params, cid, wid);
        post(context, REPORT_URL, params, resHandler);
    }

    /**
     * HTTP request to send check-in.
     *
     * @param context
     * @param resHandler
     * @param cid
     * @param wid
     * @param realLongitude
     * @param realLatitude
     * @param placeId
     * @param type
     * @param lastTimestamp
     */
    public static void sendCheckIn(
            Context context, AsyncHttpResponseHandler resHandler, long cid, long wid,
            String realLongitude, String realLatitude,
            String placeId, String type,
            String lastTimestamp) {
        // Flag "0" with no remark, category, images or place name: a normal check-in tied to a
        // known place id.
        sendOutplaceRecord(context, resHandler, cid, wid,
                "0", realLongitude, realLatitude, placeId, type,
                null, null, null, null, lastTimestamp);
    }

    /**
     * HTTP reqeust to send out-of-place record.
     *
     * @param context
     * @param resHandler
     * @param cid
     * @param wid
     * @param rLongitude
     * @param rLatitude
     * @param type
     * @param remark
     * @param attrCategory
     * @param attrImages
     * @param pname
     * @param lastTimestamp
     */
    public static void sendTypedRecord(
            Context context, AsyncHttpResponseHandler resHandler,
            long cid, long wid,
            String rLongitude, String rLatitude,
            String type, String remark,
            String attrCategory, String attrImages,
            String pname, String lastTimestamp) {
        // Flag "1" with no place id: the record is identified by the free-text pname and carries
        // remark, category and images.
        sendOutplaceRecord(context, resHandler, cid, wid,
                "1", rLongitude, rLatitude, null, type, remark,
                attrCategory, attrImages, pname, lastTimestamp);
    }

    public static void fetchWorkerPlaces(long wid,
                                         long cid, AsyncHttpResponseHandler context) {
        // Protobuf path: cid and wid are set on the builder here because applySignature only adds
        // nonce, key, timestamp, method, version and sign.
        Signature.Builder builder = Signature.newBuilder();
        builder.setWid(wid);
        builder.setCid(cid);
        applySignature(builder, cid, wid);

        PBFetchWorkerKqPlacesReq.Builder req = PBFetchWorkerKqPlacesReq.newBuilder();
        req.setSignature(builder);
        // The request goes out with the application context, and the handler the caller passes as
        // context receives the response.
        RequestSender.send(
                Cmd.Cmd_PBFetchWorkerKqPlacesReq,
                req.build(),
                SolviniaApplication.getInstance().getApplicationContext(),
                context
        );
    }

    public static void sendWorkerRecord(long wid, long cid,
                                        String type, String rLongitude,
                                        String rLatitude, String placeId,
                                        String remark,
                                        String attrCategory, String attrImages, String pname, String qrcodeData,
                                        AsyncHttpResponseHandler context) {

        Signature.Builder sig = Signature.newBuilder();
        sig.setWid(wid);
        sig.setCid(cid);
        applySignature(sig, cid, wid);

        Check.Builder check = Check.newBuilder();
        // Empty or null coordinate and id strings leave the field unset; non-numeric text makes
        // Double.valueOf or Long.valueOf throw NumberFormatException before anything is sent.
        if (!TextUtils.isEmpty(rLongitude))
            check.setLongitude(Double.valueOf(rLongitude));

        if (!TextUtils.isEmpty(rLatitude))
            check.setLatitude(Double.valueOf(rLatitude));
        if (!TextUtils.isEmpty(placeId))
            check.setPid(Long.valueOf(placeId));
        check.setPname(pname);
        check.setRemark(remark);
        check.setOutplaceCategory(attrCategory);
        check.setOutplaceImages(attrImages);
        // Device type is fixed at 3 here rather than taken from deviceType.
        check.setDeviceType(3L);
        check.setDeviceId(ToastUtils.getDeviceId());

        PBSendWorkerKqRecordReq.Builder req = PBSendWorkerKqRecordReq.newBuilder();
        req.setCheck(check);
        req.setSignature(sig);
        // type is optional and parsed as a long only when present; qrcodeData is set as given.
        if (!TextUtils.isEmpty(type))
            req.setType(Long.valueOf(type));
        req.setQrcodeData(qrcodeData);

        RequestSender.send(
                Cmd.Cmd_PBSendWorkerKqRecordReq,
                req.build(),
                SolviniaApplication.getInstance().getApplicationContext(),
                context
        );
    }

    /**
     * Protobuf counterpart of signRequest. It computes the same token and sign but writes them
     * onto the builder.
     */
    private static void applySignature(Signature.Builder builder,
                                       long cid, long wid) {

        String nonce = UUID.randomUUID().toString();
        long timestamp = System.currentTimeMillis() / 1000;

        String token = String.format(
                SIGN_FORMAT,
                API_KEY,
                cid,
                nonce,
                timestamp,
                wid,
                API_SECRET
        );
        try {
            String sign = CryptoUtil.md5(token).toUpperCase();
            builder.setNonce(nonce);
            builder.setApiKey(API_KEY);
            builder.setTimestamp(String.valueOf(timestamp));
            builder.setSignMethod("MD5");
            // Sent as the integer 2, the same value embedded in the signed token as version=2.
            builder.setVersion(2);
            builder.setSign(sign);
        } catch (NoSuchAlgorithmException e) {
            // On failure the builder keeps only the cid and wid set by the caller, and the request
            // is still built and sent.
            e.printStackTrace();
        }
    }

    /**
     * 发送外勤报告
     *
     * @param wid
     * @param cid
     * @param placeId
     * @param pname
     * @param rLongitude
     * @param rLatitude
     * @param remark
     * @param attrImages
     * @param handler
     */
    public static void sendWorkerReport(long wid, long cid,
                                        String placeId, String pname,
                                        String rLongitude, String rLatitude,
                                        String remark,
                                        String attrImages,
                                        AsyncHttpResponseHandler handler) {

        // Report variant of sendWorkerRecord: same signature and Check fields, but no type,
        // out-place category or QR code data, and a different command.
        Signature.Builder sig = Signature.newBuilder();
        sig.setWid(wid);
        sig.setCid(cid);
        applySignature(sig, cid, wid);

        Check.Builder check = Check.newBuilder();
        // Same parsing rules as in sendWorkerRecord: empty strings skip the field and malformed
        // numbers throw before sending.
        if (!TextUtils.isEmpty(placeId))
            check.setPid(Long.valueOf(placeId));
        check.setPname(pname);
        if (!TextUtils.isEmpty(rLongitude))
            check.setLongitude(Double.valueOf(rLongitude));
        if (!TextUtils.isEmpty(rLatitude))
            check.setLatitude(Double.valueOf(rLatitude));
        check.setRemark(remark);
        check.setDeviceType(3L);
        check.setDeviceId(ToastUtils.getDeviceId());
        check.setOutplaceImages(attrImages);

        PBSendWorkerKqReportReq.Builder req = PBSendWorkerKqReportReq.newBuilder();
        req.setSignature(sig);
        req.setCheck(check);

        RequestSender.send(
                Cmd.Cmd_PBSendWorkerKqReportReq,
                req.build(),
                SolviniaApplication.getInstance().getApplicationContext(),
                handler
        );
    }

    /**
     * Pages the worker's own records: limit caps the count, and olderThan is sent as the before-id
     * cursor.
     */
    public static void fetchWorkerRecords(long cid, long wid, long limit,
                                          long olderThan, AsyncHttpResponseHandler handler) {
        Signature.Builder sig = Signature.newBuilder();
        sig.setCid(cid);
        sig.setWid(wid);
        applySignature(sig, cid, wid);

        PBFetchWorkerKqRecordsReq.Builder req = PBFetchWorkerKqRecordsReq.newBuilder();
        req.setSignature(sig);
        req.setLimit(limit);
        req.setBeforeId(olderThan);
        RequestSender.send(
                Cmd.Cmd_PBFetchWorkerKqRecordsReq,
                req.build(),
                SolviniaApplication.getInstance().getApplicationContext(),
                handler
        );
    }

    /**
     * The date string is forwarded unparsed, so its format is whatever the server accepts.
     */
    public static void fetchTeamRecords(long cid, long wid, String date,
            AsyncHttpResponseHandler handler) {
        Signature.Builder sig = Signature.newBuilder();
        sig.setCid(cid);
        sig.setWid(wid);
        applySignature(sig, cid, wid);

        PBFetchTeamKqRecordsReq.Builder req = PBFetchTeamKqRecordsReq.newBuilder();
        req.setSignature(sig);
        req.setDate(date);
        RequestSender.send(
                Cmd.Cmd_PBFetchTeamKqRecordsReq,
                req.build(),
                SolviniaApplication.getInstance().getApplicationContext(),
                handler
        );

    }

    /**
     * Same limit and before-id paging as fetchWorkerRecords, under the reports command.
     */
    public static void fetchWorkerReports(long cid, long wid, long limit, long olderThan,
            AsyncHttpResponseHandler handler) {
        Signature.Builder sig = Signature.newBuilder();
        sig.setCid(cid);
        sig.setWid(wid);
        applySignature(sig, cid, wid);

        PBFetchWorkerKqReportsReq.Builder req = PBFetchWorkerKqReportsReq.newBuilder();
        req.setSignature(sig);
        req.setLimit(limit);
        req.setBeforeId(olderThan);
        RequestSender.send(
                Cmd.Cmd_PBFetchWorkerKqReportsReq,
                req.build(),
                SolviniaApplication.getInstance().getApplicationContext(),
                handler
        );
    }
}
