/*
 * Holds one listed MIDI file: its display name, its lowercase Dropbox path and a selection flag.
 */
package app.dropbox;

public class TrackInfo {
    public String name;
    public String remoteId;
    public Boolean selected;
}
