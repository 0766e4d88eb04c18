package uz.vizzano.tikuvchi.core.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import coil3.compose.AsyncImage
import coil3.request.ImageRequest
import coil3.request.crossfade
import coil3.size.Precision

/**
 * Tarmoqdagi rasm (coil3). [url] URL satri yoki coil qabul qiladigan boshqa manba; null bo'lsa
 * hech narsa chizilmaydi. [prioritize] keshdagi nusxani o'lchami mos kelmasa ham darhol ko'rsatadi.
 */
@Composable
fun AppAsyncImage(
    url: Any?,
    contentDescription: String?,
    modifier: Modifier = Modifier,
    contentScale: ContentScale = ContentScale.Crop,
    crossfade: Boolean = false,
    prioritize: Boolean = false,
) {
    val context = LocalContext.current
    AsyncImage(
        model = ImageRequest.Builder(context)
            .data(url)
            .crossfade(crossfade)
            .apply { if (prioritize) precision(Precision.INEXACT) }
            .build(),
        contentDescription = contentDescription,
        modifier = modifier,
        contentScale = contentScale,
    )
}
