// Stand-in for java-unrar's exception (not served by Maven Central): carries junrar's error type by name.
package de.innosystec.unrar.exception;

public class RarException extends Exception {
    public enum RarExceptionType {
        notImplementedYet, crcError, notRarArchive, badRarArchive, unkownError, headerNotInArchive,
        wrongHeaderType, ioError, rarEncryptedException
    }

    private final RarExceptionType type;

    public RarException(com.github.junrar.exception.RarException cause) {
        super(cause);
        RarExceptionType found = RarExceptionType.unkownError;
        if (cause.getType() != null) {
            try {
                found = RarExceptionType.valueOf(cause.getType().name());
            } catch (IllegalArgumentException e) {
                found = RarExceptionType.unkownError;
            }
        }
        type = found;
    }

    public RarExceptionType getType() {
        return type;
    }
}
