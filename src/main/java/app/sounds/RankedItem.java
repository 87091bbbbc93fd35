/*
 * Wraps a Searchable together with a score that SoundSearch uses to rank matches, and forwards the
 * search key and tags to the wrapped item. Score updates are synchronized.
 */
package app.sounds;

public class RankedItem implements Comparable, SoundSearch.Searchable {
    private SoundSearch.Searchable item;
    private Integer score = 0;

    public RankedItem(SoundSearch.Searchable item) {
        this.item = item;
    }

    public synchronized void incrementScore() {
        this.score++;
    }

    public synchronized void addBonus() {
        // A name match is worth 10 and each tag hit is worth 1, so a name match alone outranks an
        // item with up to nine tag hits.
        this.score = this.score + 10;
    }

    public int compareScore(RankedItem o) {
        // Compares the other item's score against this one, so sorting puts the highest scores
        // first.
        return o.getScore().compareTo(getScore());
    }

    @Override
    public int compareTo(Object o) {
        return this.compareScore((RankedItem) o);
    }

    @Override
    public String getSearchKey() {
        return this.item.getSearchKey();
    }

    @Override
    public String[] getSearchTags() {
        return this.item.getSearchTags();
    }

    public SoundSearch.Searchable getItem() {
        return item;
    }

    public Integer getScore() {
        return score;
    }
}
