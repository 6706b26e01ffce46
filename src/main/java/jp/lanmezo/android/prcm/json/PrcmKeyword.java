/*
 * Holds one keyword and its count, read from a Jackson JSON node, with equality over both fields
 * and ordering by count alone.
 */
package jp.lanmezo.android.prcm.json;

import com.fasterxml.jackson.databind.JsonNode;

public final class PrcmKeyword implements Comparable<PrcmKeyword> {

    private final String keyword;
    private final int count;

    public PrcmKeyword(JsonNode jsonNode) {
        // get returns null for a missing field, so a node without "keyword" or "count" throws
        // here; asInt(0) gives 0 when "count" is present but not convertible to an int.
        keyword = jsonNode.get("keyword").asText();
        count = jsonNode.get("count").asInt(0);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof PrcmKeyword)) return false;
        final PrcmKeyword other = (PrcmKeyword) o;
        if (getCount() != other.getCount()) return false;
        String keyword = getKeyword();
        String other$Keyword = other.getKeyword();
        if (keyword == null ? other$Keyword != null : !keyword.equals(other$Keyword)) return false;
        return true;
    }

    public int getCount() {
        return count;
    }

    public String getKeyword() {
        return keyword;
    }

    @Override
    public int hashCode() {
        int PRIME = 59;
        int result = 1;
        // Hashes the same fields as equals with prime 59, and uses 43 for a null keyword.
        result = result * PRIME + getCount();
        String keyword = getKeyword();
        result = result * PRIME + (keyword == null ? 43 : keyword.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "PrcmKeyword(keyword=" + getKeyword() + ", count=" + getCount() + ")";
    }

    public int compareTo(PrcmKeyword other) {
        // Ordering is ascending by count only, so keywords with different text and the same count
        // compare as 0 while equals reports them different.
        return this.count - other.count;
    }
}
