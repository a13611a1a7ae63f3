/*
 * Everything a comments presenter drives on the comments screen: toggles for the posting area,
 * progress, dim overlay and empty state, adding, updating or clearing comments and attachment
 * rows, reply-to styling, and direct access to widgets such as the edit text and recycler view.
 * Because it extends BaseView, the same object also shows dialogs and reports API errors.
 */
package com.cyvotor.android.comments.view;

import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.widget.ImageView;
import android.widget.TextView;
import com.cyvotor.android.api.model.Comment;
import com.cyvotor.android.base.view.BaseView;
import com.cyvotor.android.comments.adapter.CommentsAdapter;
import com.cyvotor.android.view.CustomEditText;
import java.io.File;
import java.util.ArrayList;

public interface CommentsView extends BaseView {
    ArrayList<Comment> getComments();

    void setEnableCommentsButton(boolean enable);

    void setShowPostAttachmentView(boolean show);

    void setShowSendButton(boolean show);

    void setShowDimView(boolean show);

    void setShowSendProgressBar(boolean show);

    void setEnableCommentsDarkTheme(boolean enable);

    void setShowLoadingComments(boolean show);

    void removeAttachments();

    /**
     * Receives the id of the attachment that the comments belong to, together with the loaded
     * list.
     */
    void onCommentsLoaded(String attachmentId, ArrayList<Comment> comments);

    void clearComments();

    void addComment(Comment comment);

    void updateComment(Comment comment);

    void setShowPostingLayout(boolean show);

    void onCommentPosted();

    void addAttachmentView(File file);

    void clearAttachments();

    void setReplyTextColor(int transparent);

    void setShowEmptyView(boolean show);

    void setShowViewActivityLayout(boolean show);

    void setEmptyViewText(String message);

    void setReplyingToLayoutBackgroundColor(int semiTransparent);

    void setShowReplyingToLayout(boolean show);

    void scrollToPosition(int size);

    /**
     * Two overloads let callers set the text either as styled Spanned content or as a plain
     * String.
     */
    void setCommentEditText(Spanned comment);

    void setCommentEditText(String comment);

    ImageView getExpandIcon();

    RecyclerView getCommentsRecyclerView();

    TextView getReplyToTextView();

    ImageView getLockIcon();

    CommentsAdapter getCommentsAdapter();

    TextView getCancelReplyTextView();

    CustomEditText getEditText();
}
