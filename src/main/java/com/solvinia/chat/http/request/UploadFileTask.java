/*
 * Uploads a local file as a raw octet-stream body with form parts for filename, uid and a token,
 * and picks the endpoint by file type. On success it writes the server URL joined with the file's
 * name into the same UploadFile and returns it. Otherwise it throws NetworkErrorException.
 */
package com.solvinia.chat.http.request;

import android.accounts.NetworkErrorException;

import com.solvinia.android.http.UploadEndpoint;
import com.solvinia.android.http.converter.Encoder;
import com.solvinia.android.http.entity.part.ValuePart;
import com.solvinia.android.util.CryptoUtil;
import com.solvinia.android.util.FileUtil;
import com.solvinia.android.app.UserSession;
import com.solvinia.android.db.MessageSender;
import com.solvinia.chat.bean.UploadFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.FileEntity;

public class UploadFileTask extends Encoder<UploadFile>
{

    @Override
    public Class<? extends Object> getType()
    {
        return UploadFile.class;
    }

    @Override
    public Object encode(UploadFile o) throws Exception
    {
        File file = new File(o.getFilePath());
        FileEntity httpEntity = new FileEntity(file, "application/octet-stream");
        // The cast selects the String overload, leaving the entity with no Content-Encoding.
        httpEntity.setContentEncoding((String) null);

        UploadEndpoint endPoint = null;
        // The stored name is what FileUtil.getFileSha1 returns, plus the extension chosen below.
        String filename = FileUtil.getFileSha1(file);

        switch (o.getFileType())
        {
            case UploadFile.MIT_Image:
                endPoint = UploadEndpoint.IMAGE_UPLOAD;
                filename += ".jpg";
                break;
            case UploadFile.MIT_Voice:
                endPoint = UploadEndpoint.VOICE_UPLOAD;
                filename += ".amr";
                break;
            // Any type other than image or voice falls back to the avatar endpoint with a .jpg
            // name.
            default:
                endPoint = UploadEndpoint.AVATAR_UPLOAD;
                filename += ".jpg";
                break;
        }

        List attachParts = new ArrayList<>();
        ValuePart partFileName = new ValuePart();
        partFileName.setName("filename");
        partFileName.setContent(filename);
        attachParts.add(partFileName);

        ValuePart partUid = new ValuePart();
        partUid.setName("uid");
        partUid.setContent(String.valueOf(UserSession.getInstance().getUserId()));
        attachParts.add(partUid);

        ValuePart partToken = new ValuePart();
        partToken.setName("token");
        // The token is the MD5 of the user id's decimal string with the salt appended directly.
        partToken.setContent(CryptoUtil
                .md5(String.valueOf(UserSession.getInstance().getUserId())
                        + "YOUR_SIGN_SALT"));
        attachParts.add(partToken);

        UploadFile ret = MessageSender.requestEntity(endPoint, null,
                httpEntity, attachParts, UploadFile.class);

        if (ret != null && ret.getCode() == 0)
        {
            // For example, a returned base URL "X" and the name "h.amr" give "X/h.amr".
            o.setFileServerUrl(ret.getFileServerUrl() + "/" + filename);
        }
        else
        {
            // A null response reports code -1 in the message.
            throw new NetworkErrorException("upload file error:"
                    + (ret != null ? ret.getCode() : -1));
        }

        return o;
    }

}
