package com.solvinia.android.serial;

import com.dyuproject.protostuff.LinkedBuffer;
import com.dyuproject.protostuff.Message;
import com.dyuproject.protostuff.Schema;
import com.dyuproject.protostuff.runtime.RuntimeSchema;
import com.dyuproject.protostuff.ProtostuffIOUtil;
import com.solvinia.android.websocket.codec.BytesCodec;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 
 * Protostuff serialization helpers backed by a thread local buffer.
 * */
public class ProtoSerializer {

    /**
     * 1024 * 7.8125 is exactly 8000, so each thread's buffer is allocated with 8000 bytes.
     */
    public static final int BUFFER_SIZE = (int) (1024 * 7.8125);

    /**
     * Each thread has one LinkedBuffer. Every get() clears and returns that same buffer, so a
     * buffer taken earlier on the same thread is reset by the next call.
     */
    private static ThreadLocal<LinkedBuffer> bufferPool = new ThreadLocal<LinkedBuffer>() {
        
        // Overridden so a caller never sees data left over from an earlier use on this thread.
        public LinkedBuffer get() {
            return getBuffer();
        }
        
        // Runs once per thread, on that thread's first get().
        protected LinkedBuffer initialValue() {
            return createBuffer();
        }
        
        protected synchronized LinkedBuffer createBuffer() {
            return LinkedBuffer.allocate(BUFFER_SIZE);
        }
        
        public LinkedBuffer getBuffer() {
            LinkedBuffer buffer = super.get();
            buffer.clear();
            return buffer;
        }
    };
    
    /**
     * Message instances supply their own cached schema. Any other object gets one from
     * RuntimeSchema keyed by its runtime class, so message must not be null.
     */
    private static Schema<Object> getSchema(Object message) {
        return message instanceof Message ? ((Message) message).cachedSchema() : (Schema) RuntimeSchema.getSchema(message.getClass());
    }
    
    /**
     * Serializes the {@code message} into a byte array.
     */
    public static byte[] toByteArray(Object message) {
        return ProtostuffIOUtil.toByteArray(message, getSchema(message), bufferPool.get());
    }
    
    public static String toEncodedString(Object message) {
        return BytesCodec.encode(toByteArray(message));
    }

    /**
     * Serializes the {@code message} into the given file, deleting any existing file first.
     */
    public static int writeToFile(File file, Object message) throws Exception {
        if (file.exists()) {
            file.delete();
        }
        FileOutputStream out = new FileOutputStream(file);
        try {
            return ProtoSerializer.writeTo(out, message);
        } finally {
            out.close();
        }
    }
    
    /**
     * Serializes the {@code message} into an {@link OutputStream}.
     */
    public static int writeTo(OutputStream out, Object message) throws IOException {
        
        return ProtostuffIOUtil.writeTo(out, message, getSchema(message), bufferPool.get());
        
    }

    public static <T> T fromByteArray(byte[] data, Class<T> cls) throws Exception {
        return ProtoSerializer.fromByteArray(data, 0, data.length, cls);
    }
    
    public static <T> T fromEncodedString(String data, Class<T> cls) throws Exception {
        // The string must be in the BytesCodec form that toEncodedString produces.
        byte[] bytes = BytesCodec.decode(data);
        return ProtoSerializer.fromByteArray(bytes, 0, bytes.length, cls);
    }
    
    /**
     * Deserializes the data into a new message.
     */
    public static <T> T fromByteArray(byte[] data, int offset, int length, Class<T> cls) throws Exception {
        // cls needs an accessible no-argument constructor, or newInstance throws before any data
        // is read.
        T message = cls.newInstance();
        ProtoSerializer.mergeFrom(data, offset, length, message);
        return message;
    }

    /**
     * Deserializes the data into the existing {@code message}.
     */
    public static <T> T mergeFrom(byte[] data, int offset, int length, T message) throws Exception {
        
        ProtostuffIOUtil.mergeFrom(data, offset, length, message, getSchema(message));
        // Returns the instance it was given, so callers may chain the call or ignore the result.
        return message;
    }

    /**
     * Deserializes the contents of the file into a new message.
     */
    public static Object readFromFile(File file, Class<?> cls) throws Exception {
        FileInputStream in = new FileInputStream(file);
        try {
            return ProtoSerializer.readFrom(in, cls);
        } finally {
            in.close();
        }
    }
    
    /**
     * Deserializes the stream into a new message.
     */
    public static Object readFrom(InputStream in, Class<?> cls) throws Exception {
        Object message = cls.newInstance();
        ProtoSerializer.mergeFrom(in, message);
        return message;
    }

    /**
     * Deserializes the stream into the existing {@code message}.
     */
    public static Object mergeFrom(InputStream in, Object message) throws Exception {
        
        ProtostuffIOUtil.mergeFrom(in, message, getSchema(message));
        
        return message;
    }

    /**
     * Serializes the {@code message} into an {@link OutputStream}.
     */
    public static int writeDelimitedTo(OutputStream out, Object message) throws IOException {
        
        return ProtostuffIOUtil.writeDelimitedTo(out, message, getSchema(message), bufferPool.get());
        
    }

    /**
     * Deserializes the stream into a new message.
     */
    public static Object readDelimitedFrom(InputStream in, Class<?> cls) throws Exception {
        Object message = cls.newInstance();
        ProtostuffIOUtil.mergeDelimitedFrom(in, message, getSchema(message));
        return message;
    }

    /**
     * Deserializes the stream into a new message.
     */
    public static Object readMessage(InputStream in, Class<?> cls) throws Exception {
        // Same steps as readFrom, which reaches them through mergeFrom.
        Object message = cls.newInstance();
        ProtostuffIOUtil.mergeFrom(in, message, getSchema(message));
        return message;
    }

}
