/*
 * Two callbacks, each taking one Complains.SubComplains item: one on select, one on remove.
 */
package com.draleren.socket.client.listeners;

import com.draleren.socket.client.datamodels.Complains;

public interface OnSelectedItemListener {

    void onSelected(Complains.SubComplains subComplains);

    void onRemove(Complains.SubComplains subComplains);
}
