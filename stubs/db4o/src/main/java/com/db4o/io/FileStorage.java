/* Stand-in for db4o (com.db4o.io.FileStorage), written from this app's callers. */
package com.db4o.io;

import com.db4o.ext.Db4oIOException;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/** Keeps a Bin in a file of the local file system. */
public class FileStorage implements Storage {

    public Bin open(BinConfiguration config) throws Db4oIOException {
        try {
            // This stub always opens the file read-write and never locks it, whatever the
            // configuration says; db4o's FileStorage honours a read-only setting and locks the
            // file by default.
            return new FileBin(new RandomAccessFile(config.uri(), "rw"));
        } catch (IOException e) {
            throw new Db4oIOException(e);
        }
    }

    public boolean exists(String uri) {
        File file = new File(uri);
        return file.exists() && file.length() > 0;
    }

    private static class FileBin implements Bin {
        private final RandomAccessFile _file;

        FileBin(RandomAccessFile file) {
            _file = file;
        }

        public long length() {
            try {
                return _file.length();
            } catch (IOException e) {
                throw new Db4oIOException(e);
            }
        }

        public int read(long pos, byte[] bytes, int length) {
            try {
                _file.seek(pos);
                int done = 0;
                while (done < length) {
                    int n = _file.read(bytes, done, length - done);
                    if (n < 0) {
                        break;
                    }
                    done += n;
                }
                return done;
            } catch (IOException e) {
                throw new Db4oIOException(e);
            }
        }

        public void write(long pos, byte[] bytes, int length) {
            try {
                _file.seek(pos);
                _file.write(bytes, 0, length);
            } catch (IOException e) {
                throw new Db4oIOException(e);
            }
        }

        public void sync() {
            try {
                _file.getFD().sync();
            } catch (IOException e) {
                throw new Db4oIOException(e);
            }
        }

        public void close() {
            try {
                _file.close();
            } catch (IOException e) {
                throw new Db4oIOException(e);
            }
        }
    }
}
