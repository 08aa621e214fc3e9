/*
 * Backs the red envelope detail fragment with a loading dialog and a response handler. On state
 * restore, onRequestFinished shows the loading dialog. PacketResponseHandler decodes a
 * fetch-red-packets protobuf reply and logs it. Its onFailure shows a toast, and both onFailure
 * and onFinish close the enclosing presenter's dialog.
 */
package com.solvinia.redenvelope.presenter;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.solvinia.android.ui.controller.BaseController;
import com.solvinia.android.util.AppContextHolder;
import com.solvinia.android.util.Logger;
import com.solvinia.circle.net.ProtoCodec;
import com.solvinia.oa.common.http.HttpResponseHandlerFragment;
import com.solvinia.redenvelope.ui.RedEnvelopeDetailFragment;

import solvinia.protobuf.Frame;
import solvinia.protobuf.circle.Circle;

import org.apache.http.Header;

public class PacketListPresenter extends BaseController<RedEnvelopeDetailFragment> {
    @Override
    public void onRestoreState(Bundle savedInstanceState) {
        super.onRestoreState(savedInstanceState);
        // The dialog opened here stays up until a handler's onFailure or onFinish calls
        // dismissDialog.
        onRequestFinished();
    }

    public void onRequestFinished() {
        showDialogText("正在获取福利...");
    }

    /**
     * The class is an inner, non-static class, so it reaches the presenter's dialog through
     * PacketListPresenter.this.
     */
    class PacketResponseHandler extends
            HttpResponseHandlerFragment<RedEnvelopeDetailFragment> {
        public PacketResponseHandler(RedEnvelopeDetailFragment fragment) {
            super(fragment);
        }

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            super.onSuccess(statusCode, headers, responseBody);
            if (responseBody != null) {
                // The response extension passed in selects which message is decoded. A null frame
                // skips both the logging and the detail check below.
                Frame.PBFrame frame = ProtoCodec.parseFrame(responseBody,
                        Circle.fetchRedPacketsResp);
                if (frame != null)
                    Logger.e("kkk", frame.toString());

                // An empty detail field is the same success test that the list handlers use before
                // reading the response extension.
                if (frame != null && TextUtils.isEmpty(frame.getDetail())) {
                }
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                      Throwable error) {
            super.onFailure(statusCode, headers, responseBody, error);
            Toast.makeText(AppContextHolder.getContext(), "加载失败！", Toast.LENGTH_SHORT).show();
            PacketListPresenter.this.dismissDialog();
        }

        @Override
        public void onFinish() {
            super.onFinish();
            // The async HTTP handler calls onFinish after a success as well as after a failure, so
            // this is where a successful load closes the dialog.
            PacketListPresenter.this.dismissDialog();
        }
    }
}
