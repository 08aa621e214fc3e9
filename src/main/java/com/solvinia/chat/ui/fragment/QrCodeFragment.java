package com.solvinia.chat.ui.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.solvinia.android.app.UserSession;
import com.solvinia.android.ui.ControlFragment;
import com.solvinia.chat.ui.widget.load.LoadableUserAvatar;
import com.welravio.util.QrCodeEncoder;
import com.huhoochat.R;

/**
 * My QR card: the signed-in user's avatar, name and a QR code of the person page with the user's
 * id as the "uid" parameter, which the scanner (CaptureActivity) reads to open the profile.
 */
public class QrCodeFragment extends ControlFragment {

	@Override
	protected int getInflateLayout() {
		return R.layout.chat_frag_qr_code;
	}

	@Override
	protected void setUpView(View contentView) {
		setBackButton(contentView.findViewById(R.id.id_back));
		TextView title = (TextView) contentView.findViewById(R.id.id_title);
		title.setText("我的二维码");
		UserSession session = UserSession.getInstance();
		LoadableUserAvatar avatarView = (LoadableUserAvatar) contentView.findViewById(R.id.id_avatar);
		avatarView.setSource(session.getUserAvatar());
		TextView nameView = (TextView) contentView.findViewById(R.id.id_name);
		nameView.setText(session.getUserName());
		ImageView codeView = (ImageView) contentView.findViewById(R.id.iv_qr_code);
		String content = getString(R.string.person_detail_url) + "?uid=" + session.getUserId();
		try {
			codeView.setImageBitmap(QrCodeEncoder.encodeToBitmap(content));
		} catch (WriterException e) {
			e.printStackTrace();
		}
	}
}
