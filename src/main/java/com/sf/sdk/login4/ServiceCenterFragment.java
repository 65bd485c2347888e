/*
 * Shows a customer-service dialog. onCreateView inflates the layout, sizes it to the screen, wires
 * the close and contact buttons, then fetches FAQ trees through FaqApi while a loading dialog is
 * shown. On success the trees are copied into a clickable view tree placed in a header of
 * questionList. Clicking a node appends its model node to QuestionAdapter, which shows it as a
 * question and answer row below the header. questionList is assigned in onCreateView and used by
 * later callbacks, so those callbacks rely on the view having been created.
 */
package com.sf.sdk.login4;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sf.sdk.api.DataCallback;
import com.sf.sdk.api2.FaqApi;
import com.sf.sdk.callback2.CloseListener;
import com.sf.sdk.impl.SdkManager;
import com.sf.sdk.init.SdkConfig;
import com.sf.sdk.tree.TreeNode;
import com.sf.sdk.style.TreeNodeStyle;
import com.sf.sdk.ui.BaseDialogFragment;
import com.sf.sdk.util2.UiUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 客服中心界面
 */
public class ServiceCenterFragment extends BaseDialogFragment {
    /**
     * Append-only list of asked questions; it belongs to the fragment instance rather than to any
     * one view.
     */
    private final QuestionAdapter adapter = new QuestionAdapter();
    private ListView questionList;
    private ServiceCenterListener listener;

    /**
     * Depth-first copy: wraps the model node in a view-tree TreeNode, attaches it to parent, then
     * recurses into each child, so the view branch has the same shape as the model tree. Null or
     * empty children end the recursion.
     */
    private void addQuestion(TreeNode parent, com.sf.sdk.model.TreeNode child) {
        TreeNode element = new TreeNode(child);
        parent.addChild(element);
        List<com.sf.sdk.model.TreeNode> children = child.getChildren();
        if (children != null && !children.isEmpty()) {
            for (com.sf.sdk.model.TreeNode sub : children) {
                addQuestion(element, sub);
            }
        }
    }

    @NonNull
    private View buildView(List<com.sf.sdk.model.TreeNode> items) {
        // The style collects the animation flag, container style, renderer class, click listener
        // and root, and createView builds the widget from them, so setRoot has to come before
        // createView.
        TreeNodeStyle style = new TreeNodeStyle(host);
        style.setAnimationEnabled(true);
        style.setContainerStyle(UiUtil.getResourceId(host, "R.style.SFTreeNodeStyle"));
        style.setNodeViewClass(QuestionView.class);
        // The clicked node's renderer is a QuestionView because setNodeViewClass names that class;
        // it is recolored and its model data is sent to the answer list.
        style.setOnNodeClickListener(new TreeNode.NodeClickListener() {
            @Override
            public void onNodeClick(TreeNode node, Object data) {
                ((QuestionView) node.getRenderer()).applyTheme();
                submitQuestion((com.sf.sdk.model.TreeNode) data);
            }
        });
        // Each top-level FAQ item becomes a direct child of a fresh root; an empty list gives a
        // root with no children.
        TreeNode root = TreeNode.createRoot();
        for (com.sf.sdk.model.TreeNode item : items) {
            addQuestion(root, item);
        }
        style.setRoot(root);
        return style.createView();
    }

    private void submitQuestion(com.sf.sdk.model.TreeNode tree) {
        // Nodes with an empty id or name are ignored, since the adapter shows the id as the
        // question and the name as the answer.
        if (!TextUtils.isEmpty(tree.getId()) && !TextUtils.isEmpty(tree.getName())) {
            // Each accepted click appends, so clicking the same question twice adds it twice.
            // getCount includes the header view, so with one header and three answers the count is
            // 4, and position 3, the newest answer, is selected.
            adapter.addItem(tree);// 加入了列表
            // 滚动到最新的答案
            questionList.setSelection(questionList.getCount() - 1);
        }
    }

    // 按屏幕方向设置窗口的宽高比例
    private void applySize(View view) {
        // Portrait uses 85% of the width and 75% of the height, and landscape the reverse. A
        // 1080x2340 portrait screen gives 918x1755, and a 2340x1080 landscape screen gives
        // 1755x918. Any other orientation value leaves the sizes unchanged.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        int orientation = getResources().getConfiguration().orientation;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutParams.width = (int) (metrics.widthPixels * 0.85F);
            layoutParams.height = (int) (metrics.heightPixels * 0.75F);
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutParams.width = (int) (metrics.widthPixels * 0.75F);
            layoutParams.height = (int) (metrics.heightPixels * 0.85F);
        }
        // Setting the params again is what makes a resize apply to a view that is already laid
        // out.
        view.setLayoutParams(layoutParams);
    }

    private void showQuestions(List<com.sf.sdk.model.TreeNode> questions) {
        View view = buildView(questions);
        // Inflating with questionList as parent but without attaching gives the header list-style
        // layout params without adding it yet.
        View headerView = getLayoutInflater().inflate(UiUtil.getResourceId(host, "R.layout.sf_layout_service_chat_question"), questionList, false);
        ViewGroup group = (ViewGroup) UiUtil.findChildView(headerView, "R.id.sf_service_questions");
        group.addView(view);// 树形结构
        // The tree sits in a header, so it scrolls above the answers and is included in
        // questionList.getCount.
        questionList.addHeaderView(headerView);
        questionList.setAdapter(adapter);
    }

    public void setListener(ServiceCenterListener listener) {
        this.listener = listener;
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Resizes on rotation because applySize reads the current orientation; requireView throws
        // if the fragment has no view.
        applySize(requireView());
    }

    @Override
    public @Nullable
    View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(UiUtil.getResourceId(host, "R.layout.sf_layout_service_center"), container, false);
        applySize(view);

        View closeButton = UiUtil.findChildView(view, "R.id.sf_service_close");
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClose();
                }
            }
        });

        // URL为空或没有当前用户时, 隐藏联系客服按钮
        final String url = SdkConfig.getInstance().getCustomerServiceJumpUrl();
        View contactView = UiUtil.findChildView(view, "R.id.sf_service_contact");
        // Hides the whole parent container of the contact button, not just the button, when the
        // configured URL is empty or no user is signed in.
        if (TextUtils.isEmpty(url) || SdkManager.getInstance().getCurrentUser() == null) {
            ViewGroup viewGroup = (ViewGroup) contactView.getParent();
            viewGroup.setVisibility(View.GONE);// 不显示按钮
        } else {
            contactView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onContact(url);
                    }
                }
            });
        }

        // Assigned before the fetch starts so the success callback has a list to fill.
        questionList = (ListView) UiUtil.findChildView(view, "R.id.sf_service_questions");
        // 显示Loading Dialog
        showDefaultDialog();
        // 查询列表
        FaqApi.fetchFaqs(new DataCallback<List<com.sf.sdk.model.TreeNode>>() {
            @Override
            public void onSuccess(final List<com.sf.sdk.model.TreeNode> list) {
                UiUtil.postTask(new Runnable() {
                    @Override
                    public void run() {
                        // The fetch can finish after the dialog is closed; view work and
                        // dismissing the loading dialog are then skipped.
                        if (!isAdded() || isDetached())// 该Fragment已经关闭
                            return;
                        // 禁用Loading Dialog
                        dismissDialog();
                        showQuestions(list);// 显示问题列表
                    }
                });
            }

            @Override
            public void onFailed(int code, String reason) {
                // On failure only the loading dialog goes away; no header or adapter is set, so
                // the list stays empty.
                UiUtil.postTask(new Runnable() {
                    @Override
                    public void run() {
                        // 禁用Loading Dialog
                        dismissDialog();
                    }
                });
            }
        });

        return view;
    }

    /**
     * Adds the contact action to closing; onContact receives the configured jump URL.
     */
    public interface ServiceCenterListener extends CloseListener {
        void onContact(String url);
    }

    /**
     * Renders one view-tree node as a line of text. questionText keeps the view from the latest
     * createView call so applyTheme can recolor it, which means applyTheme must not run before
     * createView.
     */
    public static class QuestionView extends TreeNode.NodeRenderer<com.sf.sdk.model.TreeNode> {
        private TextView questionText;

        public QuestionView(Context context) {
            super(context);
        }

        @Override
        public View createView(TreeNode node, com.sf.sdk.model.TreeNode value) {
            questionText = new TextView(getContext());
            // The model id is the displayed question text, the same value the answer list shows as
            // the question.
            questionText.setText(value.getId());
            questionText.setTextSize(14);
            questionText.setLineSpacing(0, 1.2F);// 这个方法可以适当调整行间距
            questionText.setTextColor(UiUtil.getColorByName(getContext(), "R.color.sf_primary_text"));
            questionText.setGravity(Gravity.CENTER_VERTICAL);
            questionText.setMinHeight(UiUtil.dpToPx(24.0F));

            questionText.setSelected(node.isDisplayable());
            questionText.setLongClickable(false);
            return questionText;
        }

        /**
         * Switches the text color from sf_primary_text to sf_common_text, which happens when the
         * node is clicked.
         */
        public void applyTheme() {
            questionText.setTextColor(UiUtil.getColorByName(getContext(), "R.color.sf_common_text"));
        }
    }

    /**
     * Backs the rows below the header; items are only appended, never removed.
     */
    private static class QuestionAdapter extends BaseAdapter {
        private final List<com.sf.sdk.model.TreeNode> items = new ArrayList<>();

        public void addItem(com.sf.sdk.model.TreeNode tree) {
            items.add(tree);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public com.sf.sdk.model.TreeNode getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id; since items are only appended, existing positions
            // never shift.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Context context = parent.getContext();
            com.sf.sdk.model.TreeNode data = getItem(position);

            AnswerHolder holder;
            // Recycled rows reuse the AnswerHolder stored in the tag, which avoids inflating and
            // looking up children again.
            if (convertView == null) {
                int layout = UiUtil.getResourceId(context, "R.layout.sf_layout_service_chat_answer");
                convertView = LayoutInflater.from(context).inflate(layout, parent, false);
                holder = new AnswerHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (AnswerHolder) convertView.getTag();
            }

            // The id is shown as the question and the name as the answer; submitQuestion has
            // already checked that both are non-empty.
            holder.question.setText(new SpannableString(data.getId()));
            holder.answer.setText(new SpannableString(data.getName()));
            return convertView;
        }

        private static class AnswerHolder {
            final ImageView header;
            final TextView question;
            final TextView answer;

            private AnswerHolder(View itemView) {
                header = (ImageView) UiUtil.findChildView(itemView, "R.id.sf_service_header");
                question = (TextView) UiUtil.findChildView(itemView, "R.id.sf_service_question");
                answer = (TextView) UiUtil.findChildView(itemView, "R.id.sf_service_answer");
            }
        }
    }
}
