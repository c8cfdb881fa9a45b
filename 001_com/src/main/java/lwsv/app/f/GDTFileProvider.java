package lwsv.app.f;

import androidx.core.content.FileProvider;

/**
 * 文件提供者
 */
public class GDTFileProvider extends FileProvider {
}
