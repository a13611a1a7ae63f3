/*
 * Callbacks for an attachment-picking screen. It is told when camera or file-read permission is
 * refused and handed activity results. It also adds or removes attachment rows, toggles the
 * attachments panel and exposes its fragment and activity.
 */
package com.cyvotor.android.attachments.view;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.cyvotor.android.attachments.AttachmentsView;

public interface AttachmentView {

    void onCameraPermissionRejected();

    void onReadFilePermissionRejected();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onAddAttachmentView(AttachmentsView.AttachmentView attachmentView);

    void onRemoveAttachmentView(AttachmentsView.AttachmentView attachmentView);

    void setShowAttachmentsView(boolean show);

    Fragment getFragment();

    Activity getActivity();
}
