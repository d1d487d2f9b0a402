/*
 * Wraps a storage entry as an androidx DocumentFile, with an optional java.io.File for the same
 * path, so callers can list, create, copy, rename and delete through the document API. A MediaFile
 * built from a parent and a child name starts pending: pendingName holds the lower-cased child
 * name while document still points at the parent. Most accessors resolve it on first use by
 * looking the name up, after which document points at the child. The names and documents lists are
 * a cached lower-cased listing that a parent shares by reference with children built from it.
 */
package com.seltefen.util;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.documentfile.provider.DocumentFile;

import com.seltefen.chart.ChartStorage.CopyChartsTask;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class MediaFile {
    /**
     * The io path of the same entry, or null when none was given or none could be resolved;
     * moveFile renames through it.
     */
    public File file = null;
    public DocumentFile document = null;
    /**
     * Non-empty while this stands for an unresolved child of document, lower-cased and with
     * slashes removed. Accessors that find it in the listing clear it and move document onto the
     * child.
     */
    String pendingName = null;
    /**
     * Holds lower-cased entry names at the same indices as documents. A null value means there is
     * no cached listing, so findChild asks the document directly.
     */
    public ArrayList<String> names = null;
    public ArrayList<DocumentFile> documents = null;

    private String cachedName = null;

    public MediaFile(String path) {
        this(new File(path));
    }

    /**
     * DocumentFile.fromFile gives a file-scheme document, and the given File is kept as the io
     * path.
     */
    public MediaFile(File file) {
        this(DocumentFile.fromFile(file), file);
    }

    public MediaFile(DocumentFile file) {
        this(file, null);
    }

    /**
     * Without an io File, resolveFile looks one up, and for non-file URIs that creates and deletes
     * a probe directory.
     */
    public MediaFile(DocumentFile file, File ioFile) {
        initFrom(file);
        if (ioFile != null) {
            this.file = ioFile;
        } else {
            this.file = resolveFile(this.document);
        }
    }

    /**
     * An invalid parent leaves document null, so most accessors report false, null, 0 or an empty
     * name. parent.isValid() may itself resolve the parent's pending name or create its directory.
     * cachedName holds the parent's name until this entry is resolved.
     */
    public MediaFile(MediaFile parent, String child) {
        if (parent == null || !parent.isValid()) {
            this.document = null;
            this.file = null;
            this.cachedName = null;
            return;
        }

        this.document = parent.document;
        this.cachedName = parent.getName();
        this.names = parent.names;
        this.documents = parent.documents;

        // For example, the child " Charts/ " gives pendingName "charts" and the io name "Charts".
        this.pendingName = child.replace("/", "").trim().toLowerCase();
        if (parent.file != null) {
            // The lower-cased name is only for matching; the file path keeps the name as given.
            this.file = new File(parent.file, child.replace("/", "").trim());
        }
    }

    // Finds the java.io.File behind a document: a uniquely named hidden probe directory is
    // created through the document API and then searched for under each volume in /storage/.
    private static File resolveFile(DocumentFile documentFile) {
        if (documentFile.getUri().getScheme().toLowerCase().equals("file")) {
            return new File(documentFile.getUri().getPath());
        }
        if (!documentFile.exists()) {
            return null;
        }

        DocumentFile dir;
        // A file's probe goes into its parent directory, and once that directory is found the
        // file's name is appended to it.
        if (documentFile.isFile()) {
            dir = documentFile.getParentFile();
        } else {
            dir = documentFile;
        }
        if (dir == null) {
            return null;
        }

        String prefix = ".seltefen-";
        int i = 0;
        while (i < 1000) {
            StringBuilder nameBuilder = new StringBuilder();
            nameBuilder.append(prefix);
            // nanoTime plus a counter keeps the probe name unique. A name that already exists only
            // raises the counter, for at most 1000 tries.
            nameBuilder.append(System.nanoTime());
            nameBuilder.append("-");
            nameBuilder.append(i);
            String probeName = nameBuilder.toString();
            if (dir.findFile(probeName) != null) {
                // An entry with this name already exists.
                i++;
                continue;
            }
            DocumentFile probeDir = dir.createDirectory(probeName);
            if (probeDir == null) {
                // The probe directory could not be created.
                break;
            }
            // The text after the first colon of the last URI segment is taken as the path below a
            // volume root. For a segment "vol:Maps/Charts", each entry of /storage/ is tried as
            // the root of "Maps/Charts".
            String lastPathSegment = dir.getUri().getLastPathSegment();
            int indexOf = lastPathSegment.indexOf(":");
            if (indexOf > -1) {
                String substring = lastPathSegment.substring(indexOf + 1);
                File[] volumes = new File("/storage/").listFiles();
                if (volumes != null) {
                    for (File volume : volumes) {
                        File volumeDir = new File(volume, substring);
                        // The volume where the fresh probe is visible is the one holding the
                        // document, which tells apart equal relative paths on different volumes.
                        if (new File(volumeDir, probeName).exists()) {
                            probeDir.delete();
                            if (documentFile.isFile()) {
                                return new File(volumeDir, documentFile.getName());
                            }
                            return volumeDir;
                        }
                    }
                }
            }
            // If the segment has no colon or no volume shows the probe, the probe is removed and
            // the loop exits after its one creation, giving null.
            probeDir.delete();
            break;
        }
        return null;
    }

    /**
     * Lists this directory, or a file's parent, into names and documents. With keepArrays the
     * existing lists are cleared in place, so every MediaFile sharing them sees the new listing.
     * Otherwise fresh lists detach this one from the others. Entries without a name are left out
     * of both lists, keeping the indices aligned. document must be non-null.
     */
    public void refreshChildren(boolean keepArrays) {
        if (this.documents != null && keepArrays) {
            this.documents.clear();
        } else {
            this.documents = new ArrayList<DocumentFile>();
        }

        if (this.names != null && keepArrays) {
            this.names.clear();
        } else {
            this.names = new ArrayList<String>();
        }

        DocumentFile toInspect;
        if (this.document.isFile()) {
            toInspect = this.document.getParentFile();
        } else {
            toInspect = this.document;
        }

        if (toInspect.listFiles() != null) {
            for (DocumentFile child : toInspect.listFiles()) {
                if (child != null && child.getName() != null && child.getName().length() > 0) {
                    this.documents.add(child);
                    this.names.add(child.getName().toLowerCase());
                }
            }
        }
    }

    private void initFrom(DocumentFile file) {
        this.setDocument(file, file.isDirectory());
    }


    /**
     * sameParent is true when the new document is an entry of the old one, comparing URI strings
     * without regard to case.
     */
    private void setDocument(DocumentFile file, boolean refreshChildren) {
        DocumentFile parent = file.getParentFile();
        boolean sameParent = false;
        if (parent != null && this.document != null) {
            sameParent = this.document.getUri().toString().toLowerCase().equals(parent.getUri().toString().toLowerCase());
        }

        this.document = file;
        this.cachedName = this.document.getName();
        // Once found or created, the java.io path follows the document's real name (a folder
        // asked for as "DKW2/" is created as "dkw2"), so both name the same entry on
        // case-sensitive storage.
        if (this.file != null && this.file.getParentFile() != null && this.cachedName != null
                && !this.cachedName.equals(this.file.getName()) && this.cachedName.equalsIgnoreCase(this.file.getName())) {
            this.file = new File(this.file.getParentFile(), this.cachedName);
        }

        // A directory asked to refresh lists its own entries. Otherwise the cache is kept only
        // when stepping from a directory into one of its entries, where it still lists that
        // entry's siblings.
        if (refreshChildren) {
            refreshChildren(false);
        } else if (!sameParent) {
            this.documents = null;
            this.names = null;
        }
    }

    /**
     * With a cache, the match ignores case by lower-casing name against the stored names; without
     * one, DocumentFile.findFile decides.
     */
    private DocumentFile findChild(String name) {
        if (this.names == null) {
            return this.document.findFile(name);
        }

        for (int i = 0; i < this.names.size(); i++) {
            if (name.toLowerCase().equals(this.names.get(i))) {
                return this.documents.get(i);
            }
        }
        return null;
    }

    /**
     * Walks the tree depth-first and returns true at the first existing file. Directories count
     * only through what they contain, so an empty tree or one of empty folders gives false.
     */
    public boolean hasWritableChild() {
        MediaFile[] files = listFiles2();
        if (files != null) {
            for (MediaFile child : files) {
                if (child.exists2()) {
                    if (child.isDirectory() && child.hasWritableChild()) return true;
                    if (child.isFile()) return true;
                }
            }
        }
        return false;
    }

    /**
     * Copies this file's bytes into a same-named entry of destinationFolder and creates that entry
     * when missing. Returns false if the folder cannot be made valid, this is not a file, either
     * stream cannot be opened, or an exception is caught and logged.
     */
    public boolean copyTo(Context context, MediaFile destinationFolder, CopyChartsTask copyChartsTask) {
        if (!destinationFolder.isValid() || !isFile()) {
            return false;
        }

        OutputStream outputStream = null;
        InputStream inputStream = null;
        try {
            outputStream = new MediaFile(destinationFolder, getName()).openOutput(context, false);
            inputStream = context.getContentResolver().openInputStream(this.document.getUri());

            if (outputStream == null || inputStream == null) return false;

            byte[] buffer = new byte[65536];
            long copied = 0;
            long newLength = this.document.length();
            String mName = getName();
            while (true) {
                int read = inputStream.read(buffer);
                if (read == -1) break;
                outputStream.write(buffer, 0, read);
                copied += read;
                if (copyChartsTask != null && newLength > 0) {
                    // For example, 32768 of 131072 bytes gives 25. A length of 0 skips both the
                    // progress message and the division.
                    long newPerc = 100 * copied / newLength;
                    copyChartsTask.updateProgressMessage(String.valueOf(newPerc) + "% " + mName);
                }
                outputStream.flush();
            }

            // The finally block closes both streams again and ignores any error from that second
            // close.
            inputStream.close();
            outputStream.flush();
            outputStream.close();
            return true;
        } catch (FileNotFoundException ex2) {
            Log.e("tag", ex2.getMessage());
        } catch (Exception ex3) {
            Log.e("tag", ex3.getMessage());
        } finally {
            try {
                if (inputStream != null) inputStream.close();
            } catch (Exception ignored) {
            }
            try {
                if (outputStream != null) outputStream.close();
            } catch (Exception ignored) {
            }
        }
        return false;
    }

    /**
     * A missing entry is created first. A resolved one becomes a file of its own name in its
     * document's parent, and a pending one becomes pendingName inside the current document. Either
     * way document then points at the new file, and null is returned if creation fails. Mode "wa"
     * appends and "w" writes from the start.
     */
    public OutputStream openOutput(Context context, boolean append) throws FileNotFoundException {
        DocumentFile documentFile;
        if (!exists2()) {
            if (this.pendingName == null || this.pendingName.length() == 0) {
                if (this.document == null || (documentFile = this.document.getParentFile()) == null ||
                    (documentFile = documentFile.createFile("", getName())) == null) {
                    return null;
                }
                setDocument(documentFile, false);
            } else {
                if (this.document == null || ((documentFile = this.document.createFile("", this.pendingName)) == null)) {
                    return null;
                }
                // Adding to the shared lists lets MediaFiles built from the same parent see the
                // new entry in exists2 without a new listing.
                if (this.documents != null && documentFile != null && documentFile.getName() != null) {
                    this.documents.add(documentFile);
                    this.names.add(documentFile.getName().toLowerCase());
                }
                this.pendingName = null;
                setDocument(documentFile, false);
            }
        }
        return context.getContentResolver().openOutputStream(getUri(), append ? "wa" : "w");
    }

    /**
     * Makes sure this names a directory, creating it when needed. Returns true for a directory and
     * false for a file or a failed creation. A pending name found in the listing is resolved, and
     * one not found is created as a directory inside the current document.
     */
    public boolean isValid() {
        if (this.document == null) {
            return false;
        }
        if (this.pendingName != null && this.pendingName.length() != 0) {
            DocumentFile doc = findChild(this.pendingName);
            if (doc != null) {
                this.pendingName = null;
                boolean isChildDir = doc.isDirectory();
                setDocument(doc, isChildDir);
                return isChildDir;
            } else {
                doc = this.document.createDirectory(this.pendingName);
                if (doc != null) {
                    this.pendingName = null;
                    setDocument(doc, true);
                    return true;
                }
                return false;
            }
        }
        // A resolved document that is missing, or exists as neither file nor directory, is created
        // as a directory by name in its parent.
        if (this.document.exists()) {
            if (this.document.isDirectory()) {
                return true;
            }
            if (this.document.isFile()) {
                return false;
            }
            if (this.document.getParentFile() != null) {
                return this.document.getParentFile().createDirectory(this.document.getName()) != null;
            }
            return false;
        } else if (this.document.getParentFile() != null) {
            return this.document.getParentFile().createDirectory(this.document.getName()) != null;
        } else {
            return false;
        }
    }

    /**
     * The new name comes from mediaFile.getName(), which is lower-cased for a pending MediaFile.
     * Any entry of that name in the parent is deleted before renaming.
     */
    public boolean rename(MediaFile mediaFile) {
        String name = mediaFile.getName();
        boolean renamed = false;
        if (this.pendingName == null || this.pendingName.length() == 0) {
            long startTime = System.currentTimeMillis();
            MediaFile newFile = new MediaFile(getParentFile(), name);
            boolean newexists = newFile.exists2();
            if (newexists) {
                newFile.delete2();
            }
            renamed = this.document.renameTo(name);
            // Retries every 900 ms while under 5 seconds from the start, deleting the target again
            // before each try, which allows at most six more attempts.
            while (!renamed && System.currentTimeMillis() < startTime + 5000) {
                try {
                    Thread.sleep(900, 0);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (newFile.exists2()) {
                    newFile.delete2();
                }
                renamed = this.document.renameTo(name);
            }
            if (renamed) {
                this.cachedName = name;
                // Refreshing in place keeps the lists shared with other MediaFiles current.
                refreshChildren(true);
            }
        } else {
            // A pending entry gets one attempt, and its cache slot takes the new lower-cased name.
            // This MediaFile moves onto the found document whether or not the rename worked.
            DocumentFile doc = findChild(this.pendingName);
            if (doc != null) {
                MediaFile newFile = new MediaFile(getParentFile(), name);
                if (newFile.exists2()) {
                    newFile.delete2();
                }
                renamed = doc.renameTo(name);
                if (renamed && this.names != null) {
                    for (int i = 0; i < this.names.size(); i++) {
                        if (this.names.get(i).equals(this.pendingName)) {
                            this.names.set(i, name.toLowerCase());
                            this.documents.set(i, doc);
                            break;
                        }
                    }
                }
                this.pendingName = null;
                setDocument(doc, false);
            }
        }
        if (renamed && this.file != null) {
            this.file = new File(this.file.getParentFile(), name);
        }
        return renamed;
    }

    /**
     * A pending name not in the listing gives null, and a found one resolves this MediaFile to it.
     */
    public Uri getUri() {
        if (this.document == null) {
            return null;
        }
        if (this.pendingName == null || this.pendingName.length() == 0) {
            return this.document.getUri();
        }

        DocumentFile doc = findChild(this.pendingName);
        if (doc != null) {
            this.pendingName = null;
            initFrom(doc);
            return this.document.getUri();
        }

        return null;
    }

    /**
     * Never resolves a pending entry: it reports the lower-cased pending name, and a MediaFile
     * with no document reports the empty string.
     */
    public String getName() {
        if (this.document == null) {
            return "";
        }
        if (this.pendingName != null && this.pendingName.length() != 0) {
            return this.pendingName;
        }
        if (this.cachedName == null) {
            this.cachedName = this.document.getName();
        }
        return this.cachedName;
    }

    public boolean isDirectory() {
        if (this.document == null) {
            return false;
        }

        // A pending name not in the listing reports false here and in isFile alike.
        if (this.pendingName != null && this.pendingName.length() != 0) {
            DocumentFile doc = findChild(this.pendingName);
            if (doc != null) {
                boolean isDir = doc.isDirectory();
                this.pendingName = null;
                setDocument(doc, isDir);
                return isDir;
            }
            return false;
        }
        return this.document.isDirectory();
    }

    public boolean isFile() {
        if (this.document == null) {
            return false;
        }

        if (this.pendingName != null && this.pendingName.length() != 0) {
            DocumentFile doc = findChild(this.pendingName);
            if (doc != null) {
                this.pendingName = null;
                initFrom(doc);
                return this.document.isFile();
            }
            return false;
        }
        return this.document.isFile();
    }

    /**
     * Resolves a pending child on first call, as lastModified and delete2 do, and reports 0 when
     * the child is missing.
     */
    public long length2() {
        if (this.document == null) {
            return 0;
        }
        if (this.pendingName != null && this.pendingName.length() != 0) {
            DocumentFile doc = findChild(this.pendingName);
            if (doc != null) {
                this.pendingName = null;
                initFrom(doc);
                return this.document.length();
            }
            return 0;
        }
        return this.document.length();
    }

    public long lastModified() {
        if (this.document == null) {
            return 0;
        }
        if (this.pendingName != null && this.pendingName.length() != 0) {
            DocumentFile doc = findChild(this.pendingName);
            if (doc != null) {
                this.pendingName = null;
                initFrom(doc);
                return this.document.lastModified();
            }
            return 0;
        }
        return this.document.lastModified();
    }

    public boolean delete2() {
        if (this.document == null) {
            return false;
        }
        if (this.pendingName != null && this.pendingName.length() != 0) {
            DocumentFile doc = findChild(this.pendingName);
            if (doc != null) {
                this.pendingName = null;
                initFrom(doc);
                return this.document.delete();
            }
            return false;
        }
        return this.document.delete();
    }

    /**
     * With a cache, a pending name is checked only against it and stays unresolved. The answer
     * therefore reflects the last listing or openOutput addition.
     */
    public boolean exists2() {
        if (this.document == null) {
            return false;
        }
        if (this.pendingName != null && this.pendingName.length() != 0) {
            if (this.names != null) {
                return this.names.contains(this.pendingName);
            }

            DocumentFile doc = findChild(this.pendingName);
            if (doc != null) {
                this.pendingName = null;
                initFrom(doc);
                return this.document.exists();
            }
            return false;
        }
        return this.document.exists();
    }

    /**
     * Returns a new MediaFile per entry, each given the matching child path under this.file when
     * that is known, so it skips resolveFile's probe. Child directories list their own entries as
     * they are built.
     */
    public MediaFile[] listFiles2() {
        if (this.document == null) {
            return null;
        }

        if (this.pendingName != null && this.pendingName.length() != 0) {
            DocumentFile doc = findChild(this.pendingName);
            if (doc != null) {
                this.pendingName = null;
                initFrom(doc);
                return wrapAll(this.document.listFiles());
            }
            return null;
        }
        DocumentFile[] docs = this.document.listFiles();
        return wrapAll(docs);
    }

    private MediaFile[] wrapAll(DocumentFile[] docs) {
        MediaFile[] files = new MediaFile[docs.length];
        for (int i = 0; i < docs.length; i++) {
            File ioFile = null;
            if (this.file != null) {
                ioFile = new File(this.file, docs[i].getName());
            }
            files[i] = new MediaFile(docs[i], ioFile);
        }
        return files;
    }

    /**
     * For a pending entry, the current document is already the parent and this.file names the
     * child, so its parent is the matching io path.
     */
    public MediaFile getParentFile() {
        DocumentFile doc;
        if (this.document == null) {
            return null;
        }
        if (this.pendingName != null && this.pendingName.length() != 0) {
            return new MediaFile(this.document, this.file == null || this.file.getParentFile() == null ? null : this.file.getParentFile());
        }
        doc = this.document.getParentFile();
        if (doc != null) {
            return new MediaFile(doc, this.file == null || this.file.getParentFile() == null ? null : this.file.getParentFile());
        }
        return null;
    }


    /**
     * A file is moved by java.io rename, and only on API level 24 or higher. A directory is
     * recreated under destinationFolder and its entries are moved one by one. The first failure
     * returns false and keeps earlier moves, the source directory stays, and an entry that is
     * neither file nor directory returns true.
     */
    public static boolean moveFile(MediaFile mediaFile, MediaFile destinationFolder) {
        if (mediaFile.isFile()) {
            if (Build.VERSION.SDK_INT >= 24) {
                File destFile = new MediaFile(destinationFolder, mediaFile.getName()).file;
                if (!mediaFile.file.renameTo(destFile)) return false;
            } else {
                return false;
            }
        } else if (mediaFile.isDirectory()) {
            MediaFile subdest = new MediaFile(destinationFolder, mediaFile.getName());
            if (!subdest.isValid()) return false;

            MediaFile[] filelist = mediaFile.listFiles2();
            for (MediaFile childmedia : filelist) {
                if (!moveFile(childmedia, subdest))
                    return false;
            }
        }
        return true;
    }

    @Override
    public String toString() {
        return getName();
    }

    /**
     * Equality goes by name alone through getName, so same-named entries in different folders are
     * equal. A pending entry compares by its lower-cased name.
     */
    @Override
    public boolean equals(Object obj) {
        return toString().equals(((MediaFile) obj).toString());
    }
}
