/*
 * Holds one collection record read from a Jackson JsonNode: the constructor copies six snake_case
 * fields, the id and picture count through asInt and the title, URL and both timestamps as raw
 * unparsed text, and the getters return them unchanged.
 */
package jp.lanmezo.android.prcm.json;

import com.fasterxml.jackson.databind.JsonNode;

import lombok.Data;

@Data
@Deprecated
public final class PrcmCollection {
    private final int collectionId;
    private final int pictureCount;
    private final String title;
    private final String collectionUrl;
    private final String updatedAt;
    private final String createdAt;
    
    public int getCollectionId() {
        return collectionId;
    }

    public int getPictureCount() {
        return pictureCount;
    }

    public String getCollectionUrl() {
        return collectionUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getCreatedAt() {
        return createdAt;
    }
    
    public String getUpdatedAt() {
        return updatedAt;
    }
    
    /**
     * Every key must be present, because JsonNode.get returns null for a missing field and the
     * chained asInt or asText then throws NullPointerException; a non-numeric id or count reads as
     * 0.
     */
    public PrcmCollection(final JsonNode json) {
        this.collectionId = json.get("collection_id").asInt();
        this.collectionUrl = json.get("collection_url").asText();
        this.pictureCount = json.get("picture_count").asInt();
        this.title = json.get("title").asText();
        this.updatedAt = json.get("updated_at").asText();
        this.createdAt = json.get("created_at").asText();
    }
}
