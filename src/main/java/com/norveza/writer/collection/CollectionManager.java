/*
 * Acts as a thin facade over CollectionModel and CollectionInfoDao for a user's collected books.
 * Network sync and removal are passed to CollectionModel, while reads and the local delete flag go
 * straight to the DAO. Several public methods only forward to another method under a second name,
 * so both names run the same code.
 */
package com.norveza.writer.collection;

import com.norveza.database.dao.impl.CollectionInfoDao;
import com.norveza.database.model.CollectionInfo;
import com.norveza.listener.ModelListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 收藏书籍的管理
 */

public class CollectionManager {

    private CollectionModel collectionModel = new CollectionModel();
    private CollectionInfoDao collectionDao = CollectionInfoDao.getInstance();

    public void syncCollections(ModelListener listener, int... types) {
        collectionModel.syncCollections(listener, types);
    }

    public void removeCollections(HashMap<String, String> collections,
            ModelListener listener) {
        // The rows are flagged locally before the server removal is queued, so the flag is already
        // set while the background request is pending. CollectionModel deletes the matching local
        // rows only after the server reports success.
        collectionDao.setDeleteFlag(collections);
        CollectionModel.deleteCollections(collections, listener);
    }

    public void removeCollectionList(List<CollectionInfo> infos,
            ModelListener listener) {
        if (infos != null && !infos.isEmpty()) {
            // Keyed by book id with the type as a string value. Two infos with the same book id
            // collapse into one entry, and the later type wins.
            Map<String, String> deleteList = new HashMap<String, String>();
            for (CollectionInfo info : infos) {
                deleteList.put(info.getBookId(),
                        String.valueOf(info.getType()));
            }
            CollectionModel.deleteCollections(deleteList, listener);
        }
    }
    
    public List<CollectionInfo> getCollectionList(String userId, int... type) {

        return collectionDao.getCollectionInfoList(userId,type);
    }
    
    public List<CollectionInfo> getDeleteList() {
        return collectionDao.getDeleteList();
    }

    public void syncDeleteList(List<CollectionInfo> infos, ModelListener listener) {
        removeCollectionList(infos, listener);
    }

    public void deleteCollections(HashMap<String, String> collections, ModelListener listener) {
        removeCollections(collections, listener);
    }

    public List<CollectionInfo> getCollections(String userId, int... types) {
        return getCollectionList(userId, types);
    }

    public void requestCollections(ModelListener listener, int... types) {
        syncCollections(listener, types);
    }

}
