/*
 * Maps a user uid to a display nickname and photo.
 */
package im.yixin.family.proto.service.comment;

public interface NameResolver {

    String getNickname(String uid);

    String getPhoto(String uid);
}
