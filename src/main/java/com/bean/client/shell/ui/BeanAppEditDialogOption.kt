package com.bean.client.shell.ui

/** An option offered by the edit dialog (BeanAppEditDialogConfig.options); no caller reads its members yet. */
internal class BeanAppEditDialogOption
