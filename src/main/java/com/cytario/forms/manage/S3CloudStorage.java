/*
 * Uploads files and data records to one S3 drop-box location, signing in with the key, secret and
 * session token from the drop box's authentication. The constructor builds the client once and can
 * point it at a configured endpoint. Each upload then writes to the bucket under the key
 * folder+fileName, with server-side AES-256 encryption and an explicit content length. The
 * optional data record only adds its id to the trace log line.
 */
package com.cytario.forms.manage;

import android.text.TextUtils;

import com.amazonaws.auth.AWSSessionCredentials;
import com.amazonaws.auth.BasicSessionCredentials;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.cytario.prontoforms.UserSettings;
import com.cytario.prontoforms.common.utils.LogUtils;
import com.cytario.prontoforms.dao.CloudStorageMetadata;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.slf4j.event.Level;

public class S3CloudStorage implements CloudStorage {

    private AmazonS3Client mS3Client;
    private CloudStorageMetadata.DropBox mDropBox;
    private CloudStorageMetadata.DataRecord mDataRecord;

    public S3CloudStorage(CloudStorageMetadata.DropBox dropBox) {
        this(dropBox, null);
    }

    public S3CloudStorage(CloudStorageMetadata.DropBox dropBox, CloudStorageMetadata.DataRecord dataRecord) {
        CloudStorageMetadata.Authentication authentication = dropBox.getAuthentication();

        AWSSessionCredentials credentials =  new BasicSessionCredentials(authentication.getKey(), authentication.getSecret(), authentication.getToken());
        mS3Client = new AmazonS3Client(credentials);
        // A set endpoint replaces the AWS one; such stores are addressed path-style
        // (<endpoint>/<bucket>/<key>).
        String endpoint = UserSettings.getInstance().getS3Endpoint();
        if (!TextUtils.isEmpty(endpoint)) {
            mS3Client.setEndpoint(endpoint);
            mS3Client.setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build());
        }
        mDropBox = dropBox;
        mDataRecord = dataRecord;
    }

    @Override
    public void uploadFile(String fileName, InputStream inputStream, long length)
    {
        String bucket = mDropBox.getLocation().getBucket();
        String folder = mDropBox.getLocation().getFolder();

        ObjectMetadata objectMetadata = new ObjectMetadata();
        objectMetadata.setSSEAlgorithm(ObjectMetadata.AES_256_SERVER_SIDE_ENCRYPTION);
        // Setting the length up front lets the SDK stream the input instead of buffering it to
        // learn its size. The value must equal the number of bytes the stream provides.
        objectMetadata.setContentLength(length);

        // The key joins folder and fileName with nothing in between: folder "in/" and name "a.pdf"
        // give "in/a.pdf", but folder "in" would give "ina.pdf".
        PutObjectRequest request = new PutObjectRequest(bucket, folder + fileName, inputStream, objectMetadata);
        mS3Client.putObject(request);
        LogUtils.log(S3CloudStorage.class, Level.TRACE, "     Uploaded: " + request.getKey());
    }

    @Override
    public void uploadDataRecord(String fileName, byte[] data)
    {
        String bucket = mDropBox.getLocation().getBucket();
        String folder = mDropBox.getLocation().getFolder();

        ObjectMetadata objectMetadata = new ObjectMetadata();
        objectMetadata.setSSEAlgorithm(ObjectMetadata.AES_256_SERVER_SIDE_ENCRYPTION);
        // The length is taken from the array itself, so it always matches the wrapped stream.
        objectMetadata.setContentLength(data.length);

        ByteArrayInputStream inputStream = new ByteArrayInputStream(data);

        PutObjectRequest request = new PutObjectRequest(bucket, folder + fileName, inputStream, objectMetadata);
        mS3Client.putObject(request);
        LogUtils.log(S3CloudStorage.class, Level.TRACE, "     Uploaded: " + folder + fileName + (mDataRecord != null ? " Ref#: " + mDataRecord.getId() : ""));
    }

    @Override
    public String getUploadFolderUrl()
    {
        String bucket = mDropBox.getLocation().getBucket();
        String folder = mDropBox.getLocation().getFolder();

        // The client builds the URL from its current endpoint and path-style setting, so a custom
        // endpoint changes its form; no request is sent.
        return mS3Client.getResourceUrl(bucket, folder);
    }
}
