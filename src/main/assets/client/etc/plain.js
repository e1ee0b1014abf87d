window.plain=1;
