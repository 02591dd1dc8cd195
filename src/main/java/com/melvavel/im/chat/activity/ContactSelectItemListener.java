/*
 * Handles the three buttons of the forward-error popup for ContactsSelectActivity, working on the
 * activity's selection and error list through its static accessors. Remove deselects every failed
 * target and refreshes the confirm button. Confirm hands each failed response index to
 * ContactSelectIndexConsumer, then clears the errors and runs the activity's precheck again.
 * Cancel opens ForwardErrorActivity with the responses as JSON. Deselections go through the node
 * adapter with reporting off, and one reportSelection call afterwards brings selectedNodes back in
 * step.
 */
package com.melvavel.im.chat.activity;

import com.melvavel.im.chat.api.MessageForwardPreCheckApi;
import com.melvavel.im.chat.pop.MessageForwardErrorPopup;
import com.melvavel.imsdk.contact.bean.SecondNode;
import com.blankj.utilcode.util.GsonUtils;

import java.util.List;
import java.util.stream.IntStream;

class ContactSelectItemListener implements MessageForwardErrorPopup.OnConfirmClickListener {

    public final ContactsSelectActivity activity;
    /**
     * The responses the popup was shown with: the server's precheck failures followed by the
     * locally detected ones, or only the local ones.
     */
    public final List<MessageForwardPreCheckApi.Response> responses;

    public ContactSelectItemListener(ContactsSelectActivity activity,
                              List<MessageForwardPreCheckApi.Response> responses) {
        this.activity = activity;
        this.responses = responses;
    }

    /**
     * Deselects the target of one response, picked by index. A probe node carrying only that
     * response's peer uid is used both for the lookups and for the adapter call.
     */
    public final void removeErrorNode(List<MessageForwardPreCheckApi.Response> responses,
                                 int responseIndex) {
        MessageForwardPreCheckApi.Response response = responses.get(responseIndex);
        SecondNode node = new SecondNode("");
        node.setPeerUid(response.getDialogInfo().getPeerUid());
        if (ContactsSelectActivity.getSelectedNodes(activity).contains(node)) {
            // 从已选列表中移除
            ContactsSelectActivity.getNodeAdapter(activity).onSelectChanged(
                    node, false, false
            );
        }
        if (ContactsSelectActivity.getErrorResponses(activity).contains(response)) {
            // 在错误列表中的同样取消选中
            ContactsSelectActivity.getNodeAdapter(activity).onSelectChanged(
                    node, false, false
            );
        }
    }

    @Override
    public void onRemoveClick() {
        for (MessageForwardPreCheckApi.Response responseItem : responses) {
            SecondNode node = new SecondNode("");
            node.setPeerUid(responseItem.getDialogInfo().getPeerUid());
            if (ContactsSelectActivity.getSelectedNodes(activity).contains(node)) {
                // 从已选列表中移除
                ContactsSelectActivity.getNodeAdapter(activity).onSelectChanged(
                        node, false, false
                );
            }
            if (ContactsSelectActivity.getErrorResponses(activity).contains(responseItem)) {
                // 在错误列表中的同样取消选中
                ContactsSelectActivity.getNodeAdapter(activity).onSelectChanged(
                        node, false, false
                );
            }
        }
        // Reports the selection once after all removals, so onSelectResult refreshes
        // selectedNodes.
        ContactsSelectActivity.getNodeAdapter(activity).reportSelection();
        // Cleared only after the loop, since the loop checks each response against this list.
        ContactsSelectActivity.getErrorResponses(activity).clear();
        ContactsSelectActivity.refreshConfirmButtonOf(activity);
    }

    @Override
    public void onConfirmClick() {
        activity.showLoadingDialog("");
        // Indices 0 to size-1 are processed in parallel, so they run in no fixed order.
        IntStream.range(0, responses.size())
                .parallel()
                .forEach(new ContactSelectIndexConsumer(this, responses));
        ContactsSelectActivity.getNodeAdapter(activity).reportSelection();
        ContactsSelectActivity.getErrorResponses(activity).clear();
        ContactsSelectActivity.precheckTargets(activity);
    }

    @Override
    public void onCancelClick() {
        ForwardErrorActivity.startWithData(activity, GsonUtils.toJson(responses));
    }
}
