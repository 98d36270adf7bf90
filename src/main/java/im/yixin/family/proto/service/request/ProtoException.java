package im.yixin.family.proto.service.request;

/**
 * A checked exception with no state and no constructors of its own.
 */
public class ProtoException extends Exception {
}
