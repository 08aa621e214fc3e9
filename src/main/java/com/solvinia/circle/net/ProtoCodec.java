/*
 * Encodes and decodes the protobuf messages used with the circle service. Outgoing requests are
 * placed as an extension inside a PBFrame that carries the command, the user id and the app.
 * Incoming bytes are parsed either as frames, with an extension registry so that the wanted
 * extension can be read, or as a given message class through its static parseFrom, found by
 * reflection. Every parse method logs failures and returns null instead of throwing.
 */
package com.solvinia.circle.net;

import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.GeneratedMessage.GeneratedExtension;
import com.google.protobuf.InvalidProtocolBufferException;

import com.solvinia.android.app.UserSession;

import solvinia.protobuf.Frame.PBFrame;
import solvinia.protobuf.file.File.PBUploadFileResp;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

/**
 * Protobuf编解码工具
 * 
 */
public class ProtoCodec {

	public static <T> PBFrame buildFrame(PBFrame.Cmd cmd, GeneratedExtension<PBFrame, T> extension, T msg) {
		// Every frame is stamped with the signed-in user's id and app Solvinia.
		return buildFrame(cmd, UserSession.getInstance().getUserId(), extension, msg);
	}
	
	private static <T> PBFrame buildFrame(PBFrame.Cmd cmd, long passportId, GeneratedExtension<PBFrame, T> extension, T msg) {
		PBFrame.Builder frameBuilder = PBFrame.newBuilder();
		frameBuilder.setCmd(cmd);
		frameBuilder.setPassportId(passportId);
		frameBuilder.setApp(PBFrame.App.Solvinia);
		// The payload is attached only when both extension and message are given;
		// WaveApi.clearComments passes two nulls to send a frame that has only the command.
		if (extension != null && msg != null) {
			frameBuilder.setExtension(extension, msg);
		}
		
		return frameBuilder.build();
	}

	public static PBFrame parseFrame(byte[] data, GeneratedExtension<?, ?> extension) {
		PBFrame frame = null;
		try {
			if (extension != null) {
				// Without registering the extension, its field would be kept only as an unknown
				// field and could not be read back as a typed message.
				ExtensionRegistry reg = ExtensionRegistry.newInstance();
				reg.add(extension);
				frame = PBFrame.parseFrom(data, reg);
			} else {
				frame = PBFrame.parseFrom(data);
			}
		} catch (InvalidProtocolBufferException e) {
			// Malformed data gives a null frame, so callers must check for null.
			e.printStackTrace();
		}
		
		return frame;
	}

	public static <T extends GeneratedMessage> T parseMessage(byte[] data,
			Class<T> c) {
		try {
			// Relies on the static parseFrom(byte[]) that generated message classes have; a class
			// without it ends in NoSuchMethodException and a null result.
			Method method = c.getMethod("parseFrom",
					new Class<?>[] { byte[].class });
			// parseFrom is static, so the first argument to invoke is ignored. A parse error comes
			// back wrapped in InvocationTargetException and gives null.
			return (T) method.invoke(c, new Object[] { data });
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * 文件上传Response的解码
	 * 
	 * @param data
	 * @return
	 */
	public static PBUploadFileResp parseUploadResponse(byte[] data) {
		PBUploadFileResp resp = null;
		try {
			resp = PBUploadFileResp.parseFrom(data);
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}

		return resp;
	}

	public static <T extends GeneratedMessage> T parseMessageWithExtensions(byte[] data,
			Class<T> c, List<GeneratedExtension<?, ?>> extensions) {
		try {
			// ExtensionRegistry is a subclass of ExtensionRegistryLite, so the registry built
			// below fits this parseFrom signature.
			Method method = c.getMethod("parseFrom", new Class<?>[] { byte[].class, ExtensionRegistryLite.class });
			ExtensionRegistry reg = ExtensionRegistry.newInstance();
			// A null list leaves the registry empty, so extensions in the data are kept only as
			// unknown fields.
			if (extensions != null) {
				for (GeneratedExtension<?, ?> ext : extensions) {
					reg.add(ext);
				}
			}

			return (T) method.invoke(null, data, reg);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}

		return null;
	}

}
