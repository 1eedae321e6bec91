package yogesh.firzen.filelister;

/**
 * Stand-in for the file picker dialog library (served by no registry here). The app only declares
 * a field of this type, so it has no members.
 */
public class FileListerDialog {
}
