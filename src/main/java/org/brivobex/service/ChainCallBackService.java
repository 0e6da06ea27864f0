package org.brivobex.service;

import org.brivobex.entity.block.chain.CompleteRequestEntity;
import org.brivobex.entity.block.chain.UploadRequestEntity;

/**
 * 区块链存储时回调接口
 */
public interface ChainCallBackService {

    /**
     * 区块链上传前的回调，允许修改上传内容
     *
     * @param uploadRequestEntity
     */
    void requestCall(UploadRequestEntity uploadRequestEntity);

    /**
     * 区块链完成上传后的回调
     *
     * @param requestEntity
     */
    void completeCall(CompleteRequestEntity requestEntity);

}
